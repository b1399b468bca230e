/*
 * Holds one RoundDataFighterBean per side, aggressor and defender; each stays null until its
 * setter is called.
 */
package drarevan.json;

public class RoundDataBean {

	private RoundDataFighterBean agressor;

	private RoundDataFighterBean defender;

	public RoundDataFighterBean getAgressor() {
		return agressor;
	}

	public void setAgressor(RoundDataFighterBean agressor) {
		this.agressor = agressor;
	}

	public RoundDataFighterBean getDefender() {
		return defender;
	}

	public void setDefender(RoundDataFighterBean defender) {
		this.defender = defender;
	}
}
