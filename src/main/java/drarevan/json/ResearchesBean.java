package drarevan.json;

/**
 * Research levels of one side; each level counts ten percent and reads 0 until its setter runs.
 */
public class ResearchesBean {

	private int damage;

	private int shield;

	private int structure;

	public int getDamage() {
		return damage;
	}

	public void setDamage(int damage) {
		this.damage = damage;
	}

	public int getShield() {
		return shield;
	}

	public void setShield(int shield) {
		this.shield = shield;
	}

	public int getStructure() {
		return structure;
	}

	public void setStructure(int structure) {
		this.structure = structure;
	}
}
