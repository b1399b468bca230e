/*
 * Describes one war of an account: its name, start date, an end date that may be null, the winning
 * side and an optional list of battle reports. update copies another war's fields, and equality
 * and hashing fall back on account plus name.
 */
package drarevan.persistence;

import java.util.ArrayList;
import java.util.List;

import drarevan.components.Side;

public class War extends DbObject<War> {
	private Long account;
	private String name;
	private long startDate;
	/**
	 * A Long, so it can be null, unlike startDate.
	 */
	private Long endDate;
	private Side winner;
	/**
	 * Stays null until clearBattlereports or setBattlereports runs.
	 */
	private List<BattleReport> battlereports;

	public War() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getAccount() {
		return this.account;
	}

	public void setAccount(Long account) {
		this.account = account;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public Long getEndDate() {
		return endDate;
	}

	public void setEndDate(Long endDate) {
		this.endDate = endDate;
	}

	public Side getWinner() {
		return winner;
	}

	public void setWinner(Side winner) {
		this.winner = winner;
	}

	/**
	 * Reuses an existing list, so holders of an earlier returned list see it emptied. Otherwise it
	 * creates one, and in both cases returns it to be filled.
	 */
	public List<BattleReport> clearBattlereports() {
		if (this.battlereports != null) {
			this.battlereports.clear();
		} else {
			this.battlereports = new ArrayList<BattleReport>();
		}

		return this.battlereports;
	}

	public List<BattleReport> getBattlereports() {
		return battlereports;
	}

	public void setBattlereports(List<BattleReport> battlereports) {
		this.battlereports = battlereports;
	}

	@Override
	public void update(War other) {
		this.account = other.account;
		this.name = other.name;
		this.startDate = other.startDate;
		this.endDate = other.endDate;
		this.winner = other.winner;
		// The battle report list is shared with other by reference, not copied.
		this.battlereports = other.battlereports;
	}

	public String toString() {
		return this.name;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = super.equals(o);

		if (!result && o instanceof War) {
			War other = (War) o;
			// The fallback compares account and name, which must both be non-null here, as they
			// must in hashCode.
			result = this.account.equals(other.account)
					&& this.name.equals(other.name);
		}

		return result;
	}

	@Override
	public int hashCode() {
		// Built from the same account and name the equals fallback uses.
		return (this.account.hashCode() << 16) + this.name.hashCode();
	}
}
