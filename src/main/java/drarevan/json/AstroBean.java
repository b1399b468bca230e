/*
 * Plain holder of an int chance and a created flag; unset, they read 0 and false.
 */
package drarevan.json;

public class AstroBean {

	private int chance;

	private boolean created;

	public int getChance() {
		return chance;
	}

	public void setChance(int chance) {
		this.chance = chance;
	}

	public boolean isCreated() {
		return created;
	}

	public void setCreated(boolean created) {
		this.created = created;
	}
}
