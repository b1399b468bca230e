package drarevan.components;

/**
 * Something that can be used in battle
 */
public interface Combatant {
    
    /**
     * Get the firepower of this unit
     * 
     * @return Firepower amount
     */
    int getFirePower();
    
    /**
     * Return the shields of this unit
     * 
     * @return Shield amount
     */
    int getShields();
    
    /**
     * Get the hull of this unit
     * 
     * @return Hull amount
     */
    long getStructure();
    
}
