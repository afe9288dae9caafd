package GarmeVik;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The keys of a metadata cache: names without regard to case. */
final class CacheKeys {
  private CacheKeys() {}

  static String normalize(String name) {
    // A null name gives the same key as an empty one.
    return name == null ? "" : name.toLowerCase();
  }

  /** The key of a schema's entry, or of one table's or procedure's in it. */
  static String of(String schema, String table) {
    // Example: ("Main", "Files") gives "main/files".
    return normalize(schema) + "/" + normalize(table);
  }

  static <V> Map<String, V> copyOf(Map<String, V> map) {
    // Holding the map's lock while copying keeps other threads from changing it mid-copy, as a
    // synchronized map requires for iteration.
    synchronized (map) {
      return Collections.synchronizedMap(new LinkedHashMap<>(map));
    }
  }
}
