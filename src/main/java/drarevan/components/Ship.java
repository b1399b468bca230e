/*
 * Each battleship kind carries a numeric code, a Cost, shields and fire power. The code becomes
 * the string id "s" followed by the number. fromId maps such an id back through a map filled once
 * in the static block, after all constants exist. Unknown ids, including s12 since no constant
 * uses code 12, give none.
 */
package drarevan.components;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum type for battleships
 */
public enum Ship implements Combatant {
  none (	0,	new Cost(	0L,	0L,	0L, 0L),	0,	    0),
  smallTransport (1, new Cost(0L, 3000L, 3000L, 0L), 10, 2),
  largeTransport (2, new Cost(0L, 8000L, 6000L, 0L), 25, 5),
  transmitter (3, new Cost(0L, 25000L, 25000L, 0L), 70, 130),
  smallFighter (4, new Cost(0L, 4000L, 2000L, 100L), 10, 50),
  manOWar (5, new Cost(0L, 8000L, 4000L, 300L), 30, 90),
  starCruiser (6, new Cost(0L, 25000L, 10000L, 1500L), 100, 250),
  phoenix (7, new Cost(0L, 30000L, 20000L, 5000L), 180, 320),
  colonyShip (8, new Cost(10000L, 20000L, 15000L, 8000L), 80, 10),
  solarCell (9, new Cost(0L, 2000L, 200L, 400L), 5, 0),
  probe (10, new Cost(0L, 0L, 3000L, 200L), 6, 0),
  recycler (11, new Cost(2000L, 10000L, 5000L, 0L), 30, 8),
  battleship (13, new Cost(0L, 35000L, 25000L, 0L), 300, 300),
  stealthBomber (14, new Cost(0L, 40000L, 60000L, 10000L), 100, 300),
  destroyer (15, new Cost(0L, 60000L, 50000L, 2000L), 400, 700),
  imperialStarbase (16, new Cost(0L, 3000000L, 2000000L, 500000L), 15000, 35000),
  jammer (17, new Cost(0L, 0L, 6000L, 400L), 6, 0),
  empbomb (18, new Cost(0L, 2000L, 200L, 200L), 6, 0),
  scanship (19, new Cost(0L, 4000L, 2000L, 100L), 10, 0);	
  

  private Cost cost;

  private int firePower;

  private int shields;

  private final String id;

  private static final Map<String, Ship> reverseMap = new HashMap<String, Ship>();
  
  static {
    for (Ship ship : Ship.values()) {
      reverseMap.put(ship.getId(), ship);
    }
  }
  
  /**
   * Never returns null; none stands in for any id not in the map.
   */
  public static Ship fromId(String id) {
    Ship ship = reverseMap.get(id);
    if (ship == null) {
      ship = Ship.none;
    }
    return ship;
  }

  /**
   * Takes shields before fire power, the order of the last two columns in the table above.
   */
  private Ship(int id, Cost cost, int shields, int firePower) {
    this.cost = cost;
    this.firePower = firePower;
    this.shields = shields;
    // destroyer, code 15, gets the id s15.
    this.id = "s" + Integer.toString(id);
  }

  public String getId() {
    return id;
  }

  public Cost getCost() {
    return cost;
  }

  public int getFirePower() {
    return firePower;
  }

  public int getShields() {
    return shields;
  }

  /**
   * Sum of three of the four Cost parts, those returned by getIron, getMetal and getKryptonite;
   * none gives 0.
   */
  public long getStructure() {
    return (cost.getIron() + cost.getMetal() + cost.getKryptonite());
  }
  
}
