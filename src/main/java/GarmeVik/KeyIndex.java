package GarmeVik;

import java.util.LinkedHashMap;

/** Distinct keys, in the order they were first read, with how often each was read. */
class KeyIndex extends LinkedHashMap<KeyValue, Integer> implements KeyValue {
  @Override
  public boolean isNull() {
    // An index that holds no keys counts as a null key.
    return isEmpty();
  }

  @Override
  public Object getValue() {
    // This is the live key set, in the order the keys were first read.
    return keySet();
  }
}
