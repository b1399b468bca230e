package drarevan.json;

/**
 * One side of a battle: the player's nickname and researches; researches stays null until set.
 */
public class FighterBean {

	private String nickname;

	private ResearchesBean researches;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public ResearchesBean getResearches() {
		return researches;
	}

	public void setResearches(ResearchesBean researches) {
		this.researches = researches;
	}
}
