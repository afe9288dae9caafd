package GarmeVik;

import java.util.ArrayList;
import java.util.List;

/** The rows of a system table, in its columns; values kept as text, as a response gives them. */
class SystemRows {
  private final ColumnDefinition[] columns;
  private final List<RowData> rows = new ArrayList<>();

  private SystemRows(ColumnDefinition[] columns) {
    this.columns = columns;
  }

  static SystemRows of(ColumnDefinition[] columns) {
    return new SystemRows(columns);
  }

  /** Adds a row: a value for each column, in order (columns after the last value have none). */
  void add(Object... values) {
    RowData row = new RowData();
    for (int i = 0; i < values.length; i++) {
      row.set(columns[i].getName(), values[i] == null ? null : values[i].toString());
    }
    rows.add(row);
  }

  ColumnDefinition[] getColumns() {
    return columns;
  }

  List<RowData> getRows() {
    return rows;
  }
}
