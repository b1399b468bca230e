/*
 * Three long figures for one side of a round, cnt, shield and damage; each reads zero until set.
 */
package drarevan.json;

public class RoundDataFighterBean {

	private long cnt;

	private long shield;

	private long damage;

	public long getCnt() {
		return cnt;
	}

	public void setCnt(long cnt) {
		this.cnt = cnt;
	}

	public long getShield() {
		return shield;
	}

	public void setShield(long shield) {
		this.shield = shield;
	}

	public long getDamage() {
		return damage;
	}

	public void setDamage(long damage) {
		this.damage = damage;
	}
}
