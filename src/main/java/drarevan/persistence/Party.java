/*
 * Holds one side of a war: its name, colours, plunder and debris totals, a name-keyed set of
 * players and an optional list of recycling reports. The player update methods compare a list of
 * names and an alliance against the current members. They return the players that are new or whose
 * alliance changed, but they do not add the new ones to the map; updatePlayer(Player) does that.
 * Equality and hashing fall back on the war and side pair, and update copies another party's state
 * into this one.
 */
package drarevan.persistence;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import drarevan.components.Cost;
import drarevan.components.Side;

public class Party extends DbObject<Party> {
	private long war;
	private String name;
	private Side side;
	private long killedUnits;
	private Cost plunder = new Cost(0L, 0L, 0L, 0L);
	private Cost debris = new Cost(0L, 0L, 0L, 0L);
	private Color lowerColor;
	private Color upperColor;
	/**
	 * TreeMap keyed by player name, so getPlayers iterates in name order and each name holds at
	 * most one player.
	 */
	private Map<String, Player> players = new TreeMap<String, Player>();
	/**
	 * Stays null until clearRecyclingreports or setRecyclingreports runs.
	 */
	private List<RecyclingReport> recyclingreports;

	public Party() {
		super();
	}

	public long getWar() {
		return war;
	}

	public void setWar(long war) {
		this.war = war;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Side getSide() {
		return side;
	}

	public void setSide(Side side) {
		this.side = side;
	}

	public long getKilledUnits() {
		return killedUnits;
	}

	public void setKilledUnits(long killedUnits) {
		this.killedUnits = killedUnits;
	}

	public Cost getPlunder() {
		return plunder;
	}

	public void setPlunder(long iron, long metal, long kryptonite, long spice) {
		this.setPlunder(new Cost(iron, metal, kryptonite, spice));
	}

	public void setPlunder(Cost plunder) {
		this.plunder = plunder;
	}

	public Cost getDebris() {
		return debris;
	}

	public void setDebris(long iron, long metal, long kryptonite, long spice) {
		this.setDebris(new Cost(iron, metal, kryptonite, spice));
	}

	public void setDebris(Cost debris) {
		this.debris = debris;
	}

	public Color getLowerColor() {
		return lowerColor;
	}

	public void setLowerColor(Color color) {
		this.lowerColor = color;
	}

	public Color getUpperColor() {
		return upperColor;
	}

	public void setUpperColor(Color color) {
		this.upperColor = color;
	}

	public Player getPlayer(String key) {
		return players.get(key);
	}

	public Collection<Player> getPlayers() {
		// Returns the map's live values view, so later changes to the members show through it.
		return players.values();
	}

	/**
	 * Replaces all members; if two players share a name, the later one in the list wins.
	 */
	public void setPlayers(List<Player> players) {
		this.players.clear();

		for (Player player : players) {
			this.players.put(player.getName(), player);
		}
	}

	/**
	 * Reuses an existing list, so anyone holding a list returned earlier sees it emptied.
	 * Otherwise it creates one, and in both cases returns it for the caller to fill.
	 */
	public List<RecyclingReport> clearRecyclingreports() {
		if (this.recyclingreports != null) {
			this.recyclingreports.clear();
		} else {
			this.recyclingreports = new ArrayList<RecyclingReport>();
		}

		return this.recyclingreports;
	}

	public List<RecyclingReport> getRecyclingreports() {
		return recyclingreports;
	}

	public void setRecyclingreports(List<RecyclingReport> recyclingreports) {
		this.recyclingreports = recyclingreports;
	}

	public boolean hasPlayer(String name) {
		return players.containsKey(name);
	}

	/**
	 * Copies the key set so retainAll leaves the map intact. For example, members {a, b} and names
	 * [b, c] leave [b], so the result is true.
	 */
	public boolean hasPlayer(List<String> names) {
		List<String> playerNames = new ArrayList<String>(players.keySet());
		playerNames.retainAll(names);
		return playerNames.size() > 0;
	}

	@Override
	public boolean equals(Object o) {
		// When base equality fails, two parties of the same war and side still count as equal.
		boolean result = super.equals(o);

		if (!result && o instanceof Party) {
			Party other = (Party) o;
			result = war == other.war && side == other.side;
		}

		return result;
	}

	@Override
	public int hashCode() {
		// Built from the same war and side the fallback in equals compares; side must be non-null
		// here.
		return (Long.valueOf(war).hashCode() << 16) + side.hashCode();
	}

	public String toString() {
		return this.getName();
	}

	@Override
	public void update(Party other) {
		this.war = other.war;
		this.name = other.name;
		this.side = other.side;
		this.killedUnits = other.killedUnits;
		// Keeps this party's own Cost instances and assigns into them, so references taken from
		// getPlunder or getDebris stay tied to this party.
		this.plunder.assign(other.plunder);
		this.debris.assign(other.debris);
		this.lowerColor = other.lowerColor;
		this.upperColor = other.upperColor;
		// The report list and the Player objects are shared with other by reference, not copied.
		this.recyclingreports = other.recyclingreports;
		this.players.clear();
		this.players.putAll(other.players);
	}

	public void removePlayer(Player player) {
		this.players.remove(player.getName());
	}

	/**
	 * For example, with members {a of X} and a call with [a, b] and alliance Y, a is switched to Y
	 * and b is created. Both are returned, but b is not put into the map.
	 */
	public List<Player> updatePlayers(List<String> players, String alliance) {
		List<Player> changes = new ArrayList<Player>();

		for (String member : players) {
			Player player = this.players.get(member);

			if (player == null) {
				player = new Player();
				player.setParty(this.getId());
				player.setName(member);
				player.setAlliance(alliance);
				changes.add(player);
			} else {
				// An existing member's alliance must be non-null for this comparison.
				if (!player.getAlliance().equals(alliance)) {
					player.setAlliance(alliance);
					changes.add(player);
				}
			}
		}

		return changes;
	}

	/**
	 * Returns a new Player for an unknown name (not added to the map), the changed member if its
	 * alliance differed, or null if nothing changed.
	 */
	public Player updatePlayer(String playerName, String playerAlliance) {
		Player player = null;
		Player member = players.get(playerName);

		if (member == null) {
			player = new Player();
			player.setParty(this.getId());
			player.setName(playerName);
			player.setAlliance(playerAlliance);
		} else {
			if (!member.getAlliance().equals(playerAlliance)) {
				member.setAlliance(playerAlliance);
				player = member;
			}
		}

		return player;
	}

	/**
	 * Adds or replaces the entry under the player's name; this is the step that registers players
	 * the update methods created.
	 */
	public void updatePlayer(Player player) {
		this.players.put(player.getName(), player);
	}
}
