package drarevan.components;

/**
 * A report carrying resources and its creation time
 */
public interface Report {

  /**
   * The four-part resource amount carried by this report.
   */
  public Cost getResources();

  public long getCreationTime();
}
