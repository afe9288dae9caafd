package GarmeVik;

import java.util.ArrayList;

/** The values of a key of several columns; null only when all of them are. */
class KeyTuple extends ArrayList<KeyValue> implements KeyValue {
  KeyTuple(ValueRow row) {
    for (RowValue value : row) {
      add(value);
    }
  }

  @Override
  public boolean isNull() {
    // An empty tuple also counts as null, since allMatch holds over no elements.
    return stream().allMatch(KeyValue::isNull);
  }

  @Override
  public Object getValue() {
    // ArrayList equality and hashing go element by element, so tuples with equal values are the
    // same key.
    return this;
  }
}
