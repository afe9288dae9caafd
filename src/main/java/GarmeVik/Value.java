package GarmeVik;

/** A cell of a result row that a function writes. */
class Value {
  private final Object[] row;
  private final int index;

  Value(Object[] row, int index) {
    this.row = row;
    this.index = index;
  }

  Object get() {
    return row[index];
  }

  void set(Object value) {
    row[index] = value;
  }

  void setInt(int value) {
    row[index] = value;
  }
}
