/*
 * Groups one round: aggressor and defender maps of CombatantBean keyed by string, plus a
 * RoundDataBean with per-side figures.
 */
package drarevan.json;

import java.util.Map;

public class RoundBean {

	/**
	 * Renaming this field or its accessors changes the bean property name agressor that they
	 * expose.
	 */
	private Map<String, CombatantBean> agressor;

	private RoundDataBean data;

	private Map<String, CombatantBean> defender;

	public Map<String, CombatantBean> getAgressor() {
		return agressor;
	}

	public void setAgressor(Map<String, CombatantBean> agressor) {
		this.agressor = agressor;
	}

	public RoundDataBean getData() {
		return data;
	}

	public void setData(RoundDataBean data) {
		this.data = data;
	}

	public Map<String, CombatantBean> getDefender() {
		return defender;
	}

	public void setDefender(Map<String, CombatantBean> defender) {
		this.defender = defender;
	}
}
