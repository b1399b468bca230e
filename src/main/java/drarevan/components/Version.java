package drarevan.components;

/**
 * Version enumeration
 */
public enum Version {
  v13, v20;
}
