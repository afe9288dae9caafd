package GarmeVik;

import java.util.Hashtable;

/** The settings of a connection, by lower-case property name. */
public class ConnectionSettings {
  private final String name;
  private final Hashtable<?, ?> settings;

  /**
   * The table's keys must be lower case, since get lower-cases the name it looks for.
   */
  ConnectionSettings(String name, Hashtable<?, ?> settings) {
    this.name = name;
    this.settings = settings;
  }

  /** The settings string these settings were made from. */
  public String getName() {
    return name;
  }

  /** The value of a setting as text, or null when it is not set. */
  public String get(String propertyName) {
    // Lower-cased, so get("User") reads the setting stored as "user".
    Object value = settings.get(propertyName.toLowerCase());
    return value == null ? null : value.toString();
  }
}
