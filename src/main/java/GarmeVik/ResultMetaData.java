package GarmeVik;

/** The columns of a cursor's rows. */
class ResultMetaData {
  private final ColumnInfo[] columns;

  ResultMetaData(ColumnInfo[] columns) {
    this.columns = columns;
  }

  ColumnInfo[] getColumns() {
    return columns;
  }

  /** The place of a column by its name, in any case, or -1. */
  int indexOf(String name) {
    for (int i = 0; i < columns.length; i++) {
      // The first match wins when names repeat; a null name matches no column.
      if (columns[i].name.equalsIgnoreCase(name)) {
        return i;
      }
    }
    return -1;
  }
}
