package drarevan.json;

import java.util.List;

/**
 * Plunder amounts in the order iron, metal, kryptonite, spice.
 */
public class StolenBean {

	/**
	 * Typed as Long so the reader creates Long entries; a raw List would hold Integers for small
	 * amounts.
	 */
	private List<Long> resources;

	public List<Long> getResources() {
		return resources;
	}

	public void setResources(List<Long> resources) {
		this.resources = resources;
	}
}
