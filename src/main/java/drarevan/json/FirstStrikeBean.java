/*
 * Holds a map of DefenderDataBean entries keyed by string, long destroyTotal and bomber figures,
 * and an untyped defender value that callers must cast. The map is stored and returned by
 * reference, so changes made through either side show in the bean.
 */
package drarevan.json;

import java.util.Map;

public class FirstStrikeBean {

	private Map<String, DefenderDataBean> defenderdata;

	private long destroyTotal;

	private long bomber;

	private Object defender;

	public Map<String, DefenderDataBean> getDefenderdata() {
		return defenderdata;
	}

	public void setDefenderdata(Map<String, DefenderDataBean> defenderdata) {
		this.defenderdata = defenderdata;
	}

	public long getDestroyTotal() {
		return destroyTotal;
	}

	public void setDestroyTotal(long destroyTotal) {
		this.destroyTotal = destroyTotal;
	}

	public long getBomber() {
		return bomber;
	}

	public void setBomber(long bomber) {
		this.bomber = bomber;
	}

	public Object getDefender() {
		return defender;
	}

	public void setDefender(Object defender) {
		this.defender = defender;
	}
}
