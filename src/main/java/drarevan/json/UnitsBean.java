/*
 * Wraps a single long units count, zero until set.
 */
package drarevan.json;

public class UnitsBean {

	private long units;

	public long getUnits() {
		return units;
	}

	public void setUnits(long units) {
		this.units = units;
	}
}
