/*
 * Holds one parsed battle report as a plain bean with no logic of its own: a reader fills each
 * field through its setter, and callers read the parts back through the getters. The parts are
 * nested beans: the two sides as FighterBean, the start and destination as PlanetBean, plunder as
 * StolenBean, and further beans for the first strike, losses and astro data. Each field stays null
 * until its setter runs, so a caller must check any part a report may leave out.
 */
package drarevan.json;

import java.util.List;
import java.util.Map;

/**
 * Root of a JSON battle report; rounds are keyed by their number as String. Properties the report
 * holds beyond these are skipped by the reader.
 */
public class BattleReportBean {

	/**
	 * Kept as the text the report gives; no date is parsed here.
	 */
	private String insertDate;

	private String allianceAttackMember;

	/**
	 * Attacker and defender share one type, so the same code can read either side.
	 */
	private FighterBean attacker;

	private FighterBean defender;

	private PlanetBean startPlanet;

	private PlanetBean destinationPlanet;

	private FirstStrikeBean firstStrike;

	/**
	 * The keys are text, so sorting them as strings puts "10" before "2"; parse them to numbers to
	 * walk the rounds in order.
	 */
	private Map<String, RoundBean> rounds;

	/**
	 * "1" for an attacker win, "2" for a defender win, "3" for a draw.
	 */
	private String winner;

	private StolenBean stolen;

	private DestroyedBean destroyed;

	/**
	 * Untyped entries, read as the reader finds them.
	 */
	private List<?> rubblefield;

	private AstroBean astro;

	public String getInsertDate() {
		return insertDate;
	}

	public void setInsertDate(String insertDate) {
		this.insertDate = insertDate;
	}

	public String getAllianceAttackMember() {
		return allianceAttackMember;
	}

	public void setAllianceAttackMember(String allianceAttackMember) {
		this.allianceAttackMember = allianceAttackMember;
	}

	public FighterBean getAttacker() {
		return attacker;
	}

	public void setAttacker(FighterBean attacker) {
		this.attacker = attacker;
	}

	public FighterBean getDefender() {
		return defender;
	}

	public void setDefender(FighterBean defender) {
		this.defender = defender;
	}

	public PlanetBean getStartPlanet() {
		return startPlanet;
	}

	public void setStartPlanet(PlanetBean startPlanet) {
		this.startPlanet = startPlanet;
	}

	public PlanetBean getDestinationPlanet() {
		return destinationPlanet;
	}

	public void setDestinationPlanet(PlanetBean destinationPlanet) {
		this.destinationPlanet = destinationPlanet;
	}

	public FirstStrikeBean getFirstStrike() {
		return firstStrike;
	}

	public void setFirstStrike(FirstStrikeBean firstStrike) {
		this.firstStrike = firstStrike;
	}

	/**
	 * Returns the stored map itself, so changes made through it show in this bean.
	 */
	public Map<String, RoundBean> getRounds() {
		return rounds;
	}

	public void setRounds(Map<String, RoundBean> rounds) {
		this.rounds = rounds;
	}

	/**
	 * The code is text, so compare it with "1", "2" or "3" as strings, not as numbers.
	 */
	public String getWinner() {
		return winner;
	}

	public void setWinner(String winner) {
		this.winner = winner;
	}

	public StolenBean getStolen() {
		return stolen;
	}

	public void setStolen(StolenBean stolen) {
		this.stolen = stolen;
	}

	public DestroyedBean getDestroyed() {
		return destroyed;
	}

	public void setDestroyed(DestroyedBean destroyed) {
		this.destroyed = destroyed;
	}

	public List<?> getRubblefield() {
		return rubblefield;
	}

	public void setRubblefield(List<?> rubblefield) {
		this.rubblefield = rubblefield;
	}

	public AstroBean getAstro() {
		return astro;
	}

	public void setAstro(AstroBean astro) {
		this.astro = astro;
	}
}
