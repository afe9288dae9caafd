package GarmeVik;

/** A key read from a row: a value, a tuple of values, or the index of the keys of a table. */
interface KeyValue {
  /**
   * Tuples and indexes decide this from their contents.
   */
  boolean isNull();

  Object getValue();
}
