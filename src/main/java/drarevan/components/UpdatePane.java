package drarevan.components;

/**
 * Interface for plot pane
 */
public interface UpdatePane {

  /**
   * Refreshes the pane and reports the outcome as a boolean.
   */
  public boolean updatePane();
}
