package drarevan.json;

/**
 * One unit type of a side in a round, keyed by its unit id in RoundBean; level holds the count.
 */
public class CombatantBean {

	private String name;

	private long level;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getLevel() {
		return level;
	}

	public void setLevel(long level) {
		this.level = level;
	}
}
