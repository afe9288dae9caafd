package GarmeVik;

/** The keys read from a table's rows, one tuple per distinct row. */
class KeyTable extends KeyIndex {
  private final QueryContext context;

  KeyTable(QueryContext context) {
    this.context = context;
  }

  void addRow(ValueRow row) {
    // A first read stores 1. A tuple equal to one already held raises that count instead of adding
    // a key.
    merge(new KeyTuple(row), 1, Integer::sum);
  }
}
