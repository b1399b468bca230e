/*
 * Packs a galaxy, system and planet into one int id, 100000 * galaxy + 100 * system + planet, and
 * decodes each part with division and remainder. Equality, hashing and ordering all use the id
 * alone. The parts round-trip only while planet stays below 100 and system below 1000. For
 * example, (3, 250, 7) gives 325007, which reads back as 3, 250 and 7.
 */
package drarevan.components;

/**
 * Planet position, encoded as a single id of galaxy, system and planet
 */
public class Position implements Comparable<Position> {
  public static final int lowerPlanetBound = 1;
  public static final int lowerSystemBound = 1;
  public static final int lowerGalaxyBound = 1;
  public static final int upperPlanetBound = 16;
  public static final int upperSystemBound = 400;
  public static final int upperGalaxyBound = 14;

  private int id;

  private Position(int id) {
    this.id = id;
  }

  public Position(int galaxy, int system, int planet) {
    this(createId(galaxy, system, planet));
  }

  public Position(Position position) {
    this.id = position.id;
  }

  public static int createId(int galaxy, int system, int planet) {
    return 100 * (1000 * galaxy + system) + planet;
  }

  public static Position createFromId(int id) {
    return new Position(id);
  }

  /**
   * Clears the planet digits, giving the position of a whole system; 325007 becomes 325000, which
   * prints with x for the planet.
   */
  public static Position createSystemFromId(int id) {
    return new Position(id / 100 * 100);
  }

  public int getGalaxy() {
    return id / 100000;
  }

  public int getSystem() {
    return (id % 100000) / 100;
  }

  public int getPlanet() {
    return id % 100;
  }

  public int getId() {
    return id;
  }

  /**
   * Planet 0, as made by createSystemFromId, fails this test.
   */
  public boolean isRealPosition() {
    return (getGalaxy() >= lowerGalaxyBound && getGalaxy() <= upperGalaxyBound)
        & (getSystem() >= lowerSystemBound && getSystem() <= upperSystemBound)
        & (getPlanet() >= lowerPlanetBound && getPlanet() <= upperPlanetBound);
  }

  public boolean equals(Object object) {
    if (object instanceof Position) {
      Position p = (Position) object;
      return (id == p.id);
    } else {
      return false;
    }
  }

  public int hashCode() {
    return id;
  }

  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append('[');
    builder.append(pad(getGalaxy()));
    builder.append(':');
    builder.append(pad(getSystem()));
    builder.append(':');
    builder.append(pad(getPlanet()));
    builder.append(']');
    return builder.toString();
  }

  private String pad(int value) {
    StringBuilder builder = new StringBuilder();

    // Zero prints as x, and values below 10 get one leading zero, so 7 gives 07.
    if (value != 0) {
      if (value < 10) {
        builder.append('0');
      }
      builder.append(value);
    } else {
      builder.append('x');
    }

    return builder.toString();
  }

  /**
   * Orders by galaxy, then system, then planet, following the digit layout of the id.
   */
  public int compareTo(Position p) {
    return this.id - p.id;
  }

}
