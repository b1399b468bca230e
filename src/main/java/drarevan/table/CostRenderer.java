package drarevan.table;

import drarevan.components.Cost;

/**
 * This interface can be used to convert {@link Cost} objects to displayable {@link String} objects.
 * 
 */
public interface CostRenderer {
	
	/**
	 * Converts the given cost object to a displayable string.
	 * 
	 * @param cost the cost object to be rendered
	 * @return a displayable string representing the cost
	 */
	String renderCost(Cost cost);
}
