/*
 * Holds one recycling report of a party: account, board position, creation time, raw data text and
 * the debris it yields. Through Report it exposes that debris as its resources. update copies
 * another report into this one, and equality falls back on account, position and creation time.
 */
package drarevan.persistence;

import drarevan.components.Cost;
import drarevan.components.Report;

public class RecyclingReport extends DbObject<RecyclingReport> implements
		Report {
	private long creationTime;
	private long account;
	private int position;
	private String data;
	private long party;
	/**
	 * Starts as a zero Cost so update always has an instance to assign into.
	 */
	private Cost debris = new Cost(0L, 0L, 0L, 0L);

	public RecyclingReport() {
		super();
	}

	public long getAccount() {
		return account;
	}

	public void setAccount(long account) {
		this.account = account;
	}

	public long getCreationTime() {
		return this.creationTime;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public long getParty() {
		return party;
	}

	public void setParty(long party) {
		this.party = party;
	}

	public Cost getDebris() {
		return debris;
	}

	/**
	 * For the Report interface, a recycling report's resources are its debris.
	 */
	public Cost getResources() {
		return getDebris();
	}

	public void setDebris(Cost debris) {
		this.debris = debris;
	}

	@Override
	public void update(RecyclingReport other) {
		this.account = other.account;
		this.creationTime = other.creationTime;
		this.position = other.position;
		this.data = other.data;
		this.party = other.party;
		// Assigns into this report's own Cost instead of taking other's, so earlier getDebris
		// references stay attached here.
		this.debris.assign(other.debris);
	}

	@Override
	public boolean equals(Object o) {
		boolean result = super.equals(o);

		if (!result && o instanceof RecyclingReport) {
			RecyclingReport other = (RecyclingReport) o;
			// The fallback identifies a report by account, position and creation time; party, data
			// and debris are not compared.
			result = this.getAccount() == other.getAccount()
					&& this.getPosition() == other.getPosition()
					&& this.getCreationTime() == other.getCreationTime();
		}

		return result;
	}

	@Override
	public int hashCode() {
		// Mixes the same three values equals uses, with the account hash shifted left 24 bits.
		return (Long.valueOf(getAccount()).hashCode() << 24)
				+ getPosition() + Long.valueOf(getCreationTime()).hashCode();
	}

}
