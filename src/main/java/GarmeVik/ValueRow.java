package GarmeVik;

/** The values of one row of keys. */
interface ValueRow extends Iterable<RowValue> {
  void add(RowValue value);

  int size();
}
