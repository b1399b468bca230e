package drarevan.persistence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import drarevan.components.Cost;
import drarevan.components.Report;
import drarevan.i18n.Language;
import drarevan.json.JSONTags;

/**
 * Represents a DbObject for a BattleReport
 */
public class BattleReport extends DbObject<BattleReport> implements Report {

	/**
	 * Used both to join and to split attacker names. split reads it as a regex, and ", " has no
	 * special characters. A name that itself contains ", " comes back as extra entries after a
	 * round trip.
	 */
	public static final String delimiter = ", ";

	// Fields
    private long attacker;
    private long defender;
	private Long account;
    private Language language;
	private long creationTime;
	private int position;
	private String data;
	private long killedAttackerUnits;
	private long killedDefenderUnits;
	/**
	 * Starts as an all-zero Cost, so getPlunder and update do not meet null unless
	 * setPlunder(null) is called.
	 */
	private Cost plunder = new Cost(0L, 0L, 0L, 0L);
	/**
	 * setAttackerNames copies into this list instead of replacing it, so a list obtained from
	 * getAttackerNames stays current.
	 */
	private List<String> attackerNames = new ArrayList<String>();
	private String defenderName;

	// Constructors
	/** default constructor */
	public BattleReport() {
	}

	// Accessors

	/**
	 * Gets the associated account id
	 * @return Long
	 */
	public Long getAccount() {
		return account;
	}

	/**
	 * Sets the associated account id
	 * @param account Long
	 */
	public void setAccount(Long account) {
		this.account = account;
	}

	/**
	 * Returns the language of the report.
	 * @return Language
	 */
    public Language getLanguage() {
		return language;
	}

	/**
	 * Sets the language of the report.
	 * @param language Language
	 */
	public void setLanguage(Language language) {
		this.language = language;
	}

    /**
     * Returns the timestamp when the battle was fought
     */
    @Override
    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

	/**
	 * Returns the position the report was sent from
	 * @return int
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * Sets the position the report was sent from.
	 * @param position int
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Gets the battle report
	 * @return String
	 */
	public String getData() {
		return data;
	}

	/**
	 * Sets the battle report
	 * @param data String
	 */
	public void setData(String data) {
		this.data = data;
	}

    /**
     * Returns the technological points of the attacker
     * @return long
     */
    public long getAttacker() {
        return attacker;
    }

    /**
     * Sets the technological points of the attacker
     * @param attacker long
     */
    public void setAttacker(long attacker) {
        this.attacker = attacker;
    }

    /**
     * Returns the technological points of the defender
     * @return long
     */
    public long getDefender() {
        return defender;
    }

    /**
     * Sets the technological points of the defender
     * @param defender long
     */
    public void setDefender(long defender) {
        this.defender = defender;
    }

    /**
	 * Gets the names of the attackers.
	 * @return List of attacker names
	 */
	public List<String> getAttackerNames() {
		// Returns the live list, not a copy; changes made by callers alter this report.
		return attackerNames;
	}

	/**
	 * Gets a comma-delimited String representation of all attacker names.
	 * @return String
	 */
	public String getAttackerName() {
		// Example: ["A", "B"] gives "A, B"; an empty list gives "".
		StringBuilder builder = new StringBuilder();
		if (attackerNames != null)
		for (int i = 0; i < attackerNames.size(); i++) {
			if (i > 0) builder.append(delimiter);
			builder.append(attackerNames.get(i));
		}
		return builder.toString();
	}

	/**
	 * Sets a comma-delimited String representation of the attacker names.
	 * @param attackerName String
	 */
	public void setAttackerName(String attackerName) {
		String[] names = attackerName.split(delimiter);
		// Arrays.asList is fixed-size, but setAttackerNames copies its elements, so the stored
		// list stays modifiable.
		setAttackerNames(Arrays.asList(names));
	}

	/**
	 * Sets the names of the attacker
	 * @see BattleReport
	 * @see drarevan.components.Report#getAttackerName()
	 */
	public void setAttackerNames(List<String> names) {
		// names must not be this report's own list, because clear would empty it before addAll
		// runs.
		this.attackerNames.clear();
		if (names != null)
			this.attackerNames.addAll(names);
    }

    /**
     * Gets the name of the defender.
     * @return String
     */
    public String getDefenderName() {
        return defenderName;
    }

	/**
	 * Sets the name of the defender.
	 * @see BattleReport
	 * @see drarevan.components.Report#getAttackerName()
	 */
	public void setDefenderName(String defenderName) {
		this.defenderName = defenderName;
    }

	/**
	 * Gets the lost attacker units.
	 */
    public long getLostAttackerUnits() {
        return killedAttackerUnits;
    }

	/**
	 * Sets the lost attacker units.
	 * @see drarevan.components.Report#getLostAttackerUnits()
	 */
    public void setLostAttackerUnits(long lostAttackerUnits) {
        // Stored in the killed field; the lost and killed names refer to the same value.
        killedAttackerUnits = lostAttackerUnits;
    }

	/**
	 * Gets the lost defender units
	 * @see drarevan.components.Report#getLostDefenderUnits()
	 */
    public long getLostDefenderUnits() {
        return killedDefenderUnits;
    }

	/**
	 * Sets the lost defender units
	 * @see drarevan.components.Report#getLostDefenderUnits()
	 */
    public void setLostDefenderUnits(long lostDefenderUnits) {
        killedDefenderUnits = lostDefenderUnits;
    }

	/**
	 * Gets the resources
	 * @see drarevan.components.Report#getResources()
	 */
	public Cost getResources() {
		// Resources are the plunder; both methods return the same Cost object.
		return getPlunder();
	}

	/**
	 * Gets the plundered resources
	 * @return Cost
	 */
	public Cost getPlunder() {
		return plunder;
	}

	public void setPlunder(Cost plunder) {
		this.plunder = plunder;
	}

    /**
     * Tells if this BattleReport contains the player with the given name, whether it is the attacker or defender.
     * @param player String representing the player's name
     * @return boolean
     */
    public boolean hasPlayer(String player) {
        // defenderName must be non-null. Attacker names must match exactly, case included.
        return defenderName.equals(player) || attackerNames.contains(player);
    }

    /**
	 * Updates the contents of this BattleReport with the data taken from another BattleReport.
	 * @param report Report instance
	 * @see drarevan.persistence.DbObject#update(drarevan.persistence.DbObject)
	 */
	@Override
	public void update(BattleReport report) {
		this.attacker = report.attacker;
		this.defender = report.defender;
		this.account = report.account;
		this.language = report.language;
		this.creationTime = report.creationTime;
		this.position = report.position;
		this.data = report.data;
		this.setAttackerNames(report.attackerNames);
		this.defenderName = report.defenderName;
		this.killedAttackerUnits = report.killedAttackerUnits;
		this.killedDefenderUnits = report.killedDefenderUnits;
		// Keeps this report's own Cost instance and calls assign on it, instead of taking the
		// other report's reference.
		this.plunder.assign(report.plunder);
	}

	/**
	 * Returns true if the report is in JSON Format.
	 */
	public boolean isJSONData() {
		// Matches the marker anywhere in data, not only in a type field. data must be non-null.
		return data.indexOf(JSONTags.reportType_BattleReport) >= 0;
	}

    /*
     * Overrides the equals method from java.lang.Object
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
    	// When the parent check fails, this falls back to account, position and creation time.
    	// account must be non-null here and in hashCode.
    	boolean equals = super.equals(o);
     	if (!equals && o instanceof BattleReport) {
    		BattleReport report = (BattleReport)o;
    		equals = this.getAccount().equals(report.getAccount())
    			&& this.getPosition() == report.getPosition()
    			&& this.getCreationTime() == report.getCreationTime();
    	}
    	return equals;
    }

    @Override
    public int hashCode() {
    	// Combines the same three fields that equals uses. Example: account 3, position 5 and time
    	// 1000 give (3 << 24) + 5 + 1000 = 50332653.
    	return (this.getAccount().hashCode() << 24) +
			this.getPosition() +
			(Long.valueOf(this.getCreationTime())).hashCode();
    }

}
