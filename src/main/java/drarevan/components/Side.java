package drarevan.components;

/**
 * Defines the two sides of a war
 */
public enum Side {
  /**
   * WarData holds one party per side and stamps each party with it.
   */
  Red, Blue;
}
