package drarevan.json;

/**
 * A planet or moon; coords is the text "g:s:p" and type stays null until setType runs.
 */
public class PlanetBean {

	private String coords;

	private PlanetType type;

	private String name;

	public String getCoords() {
		return coords;
	}

	public void setCoords(String coords) {
		this.coords = coords;
	}

	public PlanetType getType() {
		return type;
	}

	public void setType(PlanetType type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
