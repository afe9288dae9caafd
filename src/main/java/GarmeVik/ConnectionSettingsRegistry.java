package GarmeVik;

import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;

/** Connection settings made so far, by the settings string they came from. */
public final class ConnectionSettingsRegistry {
  private static final ConnectionSettingsRegistry INSTANCE = new ConnectionSettingsRegistry();
  /**
   * Safe to share between threads; each name is registered at most once.
   */
  private final ConcurrentHashMap<String, ConnectionSettings> byName = new ConcurrentHashMap<>();

  public static ConnectionSettingsRegistry getInstance() {
    return INSTANCE;
  }

  public ConnectionSettings find(String name) {
    return byName.get(name);
  }

  /**
   * The settings registered under name, or new ones from the matched properties. The caller's
   * given properties are kept by the driver itself.
   */
  public ConnectionSettings create(String source, String name, Hashtable<?, ?> matched, Hashtable<?, ?> given) {
    // The first settings made under a name are kept; a later call with other properties still gets
    // the first ones.
    return byName.computeIfAbsent(name, key -> new ConnectionSettings(key, matched));
  }
}
