/*
 * Lists resource kinds, each with a weight; next steps through them in declaration order and
 * returns null after energy, the last one.
 */
package drarevan.components;

/**
 * Enum type for resources
 */

public enum Resource {
  iron(12), metal(5), kryptonite(6), spice(2), energy(0);

  private int weight = 0;

  private Resource(int weight) {
    this.weight = weight;
  }

  public int getWeight() {
    return weight;
  }

  public Resource next() {
    Resource resource = null;
    if (this != energy) {
      resource = Resource.values()[this.ordinal() + 1];
    }

    return resource;
  }
}
