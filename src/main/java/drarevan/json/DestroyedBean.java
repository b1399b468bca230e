/*
 * Pairs two UnitsBean values, one for the attacker and one for the defender; each stays null until
 * its setter is called.
 */
package drarevan.json;

public class DestroyedBean {

	private UnitsBean attacker;

	private UnitsBean defender;

	public UnitsBean getAttacker() {
		return attacker;
	}

	public void setAttacker(UnitsBean attacker) {
		this.attacker = attacker;
	}

	public UnitsBean getDefender() {
		return defender;
	}

	public void setDefender(UnitsBean defender) {
		this.defender = defender;
	}
}
