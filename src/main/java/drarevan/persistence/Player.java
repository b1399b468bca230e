/*
 * Records one party member by party id, name and alliance. Equality falls back on party id plus
 * name, and toString appends the alliance only when it is non-empty.
 */
package drarevan.persistence;

public class Player extends DbObject<Player> {
	private String name;
	private Long party;
	private String alliance;

	public Long getParty() {
		return party;
	}

	public void setParty(Long party) {
		this.party = party;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlliance() {
		return alliance;
	}

	public void setAlliance(String alliance) {
		this.alliance = alliance;
	}

	@Override
	public void update(Player other) {
		this.party = other.party;
		this.name = other.name;
		this.alliance = other.alliance;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = super.equals(o);

		if (!result && o instanceof Player) {
			Player other = (Player) o;
			// The fallback compares party id and name, so party must be non-null here; a null name
			// matches only another null name.
			result = this.party.equals(other.party)
					&& (this.name == null ? other.name == null
							: this.name.equals(other.name));
		}

		return result;
	}

	@Override
	public int hashCode() {
		return (party.hashCode() << 16) + name.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();

		result.append(name);

		// For example, "Bob" with alliance "X" prints Bob of 'X', while an empty or null alliance
		// prints just Bob.
		if (this.getAlliance() != null && this.getAlliance().length() > 0) {
			result.append(" of '");
			result.append(this.getAlliance());
			result.append("'");
		}

		return result.toString();
	}
}
