package drarevan.components;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the defense
 */
public enum Defense implements Combatant {
    
    /**
     * Mortar <br>
     * Cost = 2000 Me<br>
     * Shields = 15 <br>
     * Firepower = 35 <br>
     */
    mortar(1, new Cost(0,2000,0,0), 15, 35),
    
    /**
     * Turbo Flak <br>
     * Cost = 10000 Me + 2000 Kr<br>
     * Shields = 80 <br>
     * Firepower = 220
     */
    turboFlak(2, new Cost(0,10000,2000,0), 80, 220),

    /**
     * Graviton Cannon <br>
     * Cost = 2000 Me + 1000 Kr<br>
     * Shields = 25 <br>
     * Firepower = 50
     */
    gravitonCannon(3, new Cost(0,2000,1000,0), 25, 50),

    /**
     * Heavy Graviton Cannon <br>
     * Cost = 5000 Me + 2000 Kr<br>
     * Shields = 60 <br>
     * Firepower = 115
     */
    heavyGravitonCannon(4, new Cost(0,5000,2000,0), 60, 115),

    /**
     * Ion Gun <br>
     * Cost = 2000 Me + 8000 Kr<br>
     * Shields = 125 <br>
     * Firepower = 125
     */
    ionGun(5, new Cost(0,2000,8000,0), 125, 125),

    /**
     * Positron Lighter <br>
     * Cost = 10000 Me + 30000 Kr + 100 Sp	<br>
     * Shields = 200 <br>
     * Firepower = 700
     */
    positronLighter(6, new Cost(0,10000,30000,100), 200, 700),

    /**
     * Interval Cannon <br>
     * Cost = 15000 Me + 15000 Kr + 1500 Sp	<br>
     * Shields = 100 <br>
     * Firepower = 900
     */
    intervalCannon(7, new Cost(0,15000,15000,1500), 100, 900),

    /**
     * Laser Battery <br>
     * Cost = 20000 Me + 20000 Kr + 500 Sp	<br>
     * Shields = 400 <br>
     * Firepower = 1000
     */
    laserBattery(8, new Cost(0,20000,20000,500), 400, 1000),

    /**
     * Solar Gun <br>
     * Cost = 40000 Me + 80000 Kr + 8000 Sp	<br>
     * Shields = 1000 <br>
     * Firepower = 2000
     */
    solarGun(9, new Cost(0,40000,80000,8000), 1000, 2000),

    /**
     * Small Shield Dome <br>
     * Cost = 8000 Me + 5000 Kr + 3000 Sp	<br>
     * Shields = 3000 <br>
     * Firepower = 0
     */
    smallShieldDome(10, new Cost(0,8000,5000,3000), 3000, 0),

    /**
     * Large Shield Dome <br>
     * Cost = 25000 Me + 15000 Kr + 8000 Sp	<br>
     * Shields = 30000 <br>
     * Firepower = 0
     */
    largeShieldDome(11, new Cost(0,25000,15000,8000), 30000, 0),

    /**
     * Solar Cell <br>
     * Cost = 2000 Me + 200 Kr + 400 Sp	<br>
     * Shields = 5 <br>
     * Firepower = 0
     */
    solarCell(12, new Cost(0,2000,200,400), 5, 0);

    private final Cost cost;
    private final int firePower;
    private final int shields;
    private final String id;

    /**
     * The map is filled after all constants exist. Constructors therefore cannot use fromId.
     */
    private static final Map<String, Defense> reverseMap = new HashMap<String, Defense>();

    static {
        for (Defense item : Defense.values()) {
            // Ids must be unique. A repeated number would replace the earlier entry without
            // notice.
            reverseMap.put(item.getId(), item);
        }
    }

    /**
     * Takes the prefixed id, e.g. "d3" gives gravitonCannon. Unknown ids and null give null.
     */
    public static Defense fromId(String id) {
        return reverseMap.get(id);
    }

    /**
     * Shields come before firePower here, unlike the field order. Swapping them would go unnoticed
     * because both are ints.
     */
    Defense(int id, Cost cost, int shields, int firePower) {
        this.cost = cost;
        this.firePower = firePower;
        this.shields = shields;
        // The numeric id gets a "d" prefix, giving "d1" to "d12".
        this.id = "d" + Integer.toString(id);
    }

    /**
     * @return ID to use for the unit
     */
    public String getId() {
        return this.id;
    }
    /**
     * @return Costs of this unit
     */
    public Cost getCost() {
        // This is the constant's own Cost. Copy it before calling add, subtract, multiply or
        // assign.
        return this.cost;
    }
    @Override
    public int getFirePower() {
        return this.firePower;
    }
    @Override
    public int getShields() {
        return this.shields;
    }
    @Override
    public long getStructure() {
        // Structure is the sum of iron, metal and kryptonite, without spice. E.g. ionGun: 2000 +
        // 8000 = 10000.
        return this.cost.getIron() + this.cost.getMetal() + this.cost.getKryptonite();
    }
}
