/*
 * Holds five values: the strings si and type, the int v, and the Object fields user and universe.
 */
package drarevan.json;

public class InfoBean {

	private String si;

	private int v;

	/**
	 * user and universe are typed Object, so any structure can be stored here and readers must
	 * check and cast the runtime type.
	 */
	private Object user;

	private String type;

	private Object universe;

	public String getSi() {
		return si;
	}

	public void setSi(String si) {
		this.si = si;
	}

	public int getV() {
		return v;
	}

	public void setV(int v) {
		this.v = v;
	}

	public Object getUser() {
		return user;
	}

	public void setUser(Object user) {
		this.user = user;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Object getUniverse() {
		return universe;
	}

	public void setUniverse(Object universe) {
		this.universe = universe;
	}
}
