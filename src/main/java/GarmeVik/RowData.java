package GarmeVik;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The values of one element of a response, by path in lower case: "id", "owners.0.displayname",
 * "capabilities.canedit". Values put under a column name are kept the same way.
 */
public class RowData {
  private final HashMap<String, String> values = new HashMap<>();

  public String get(String path) {
    // Keys are stored in lower case, so lookups ignore case; a null path looks up the null key.
    return values.get(StringUtils.normalize(path));
  }

  public void set(String name, String value) {
    values.put(StringUtils.normalize(name), value);
  }

  /** The values themselves, not a copy. */
  public HashMap<String, String> getValues() {
    // Changes made through this map skip set, so any key put here must already be lower case.
    return values;
  }

  public Vector<String> getKeys() {
    return new Vector<>(values.keySet());
  }

  /** 1 when the path holds a value or values below it, else 0. */
  public int count(String path) {
    String key = StringUtils.normalize(path);
    for (String name : values.keySet()) {
      // The dot stops "owner" from matching "owners.0.displayname", while "owners" does match it.
      if (name.equals(key) || name.startsWith(key + ".")) {
        return 1;
      }
    }
    return 0;
  }

  void putAll(Map<String, String> flattened) {
    // Keys are taken as they are, not lower-cased, and later values replace earlier ones.
    values.putAll(flattened);
  }
}
