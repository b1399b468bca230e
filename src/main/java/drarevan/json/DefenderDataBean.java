/*
 * Holds a name with a long amount before and a long amount after; the setters store values as
 * given, so any difference between the two is left to callers to work out.
 */
package drarevan.json;

public class DefenderDataBean {
	private String name;
	private long amountBefore;
	private long amountAfter;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getAmountBefore() {
		return amountBefore;
	}

	public void setAmountBefore(long amountBefore) {
		this.amountBefore = amountBefore;
	}

	public long getAmountAfter() {
		return amountAfter;
	}

	public void setAmountAfter(long amountAfter) {
		this.amountAfter = amountAfter;
	}
}
