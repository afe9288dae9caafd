package GarmeVik;

import java.util.List;

/** The key columns of a plan's rows, read as a table with a current row. */
class ResultTable {
  private final List<Row> rows;
  private final List<ColumnSlot> keys;
  private final int keyColumn;
  /**
   * -1 means before the first row, so the first call to next moves to row 0.
   */
  private int position = -1;

  ResultTable(List<Row> rows, List<ColumnSlot> keys, int keyColumn) {
    this.rows = rows;
    this.keys = keys;
    this.keyColumn = keyColumn;
  }

  int getKeyColumn() {
    return keyColumn;
  }

  ColumnDefinition[] getColumns() {
    ColumnDefinition[] columns = new ColumnDefinition[keys.size()];
    for (int i = 0; i < columns.length; i++) {
      columns[i] = keys.get(i).getColumnDefinition();
    }
    return columns;
  }

  /** Moves to the first row unless reading has begun; whether there is a current row. */
  boolean first() {
    // After next has moved on, first keeps the later position and never moves back.
    position = Math.max(position, 0);
    return position < rows.size();
  }

  boolean next() {
    // Moves on even past the last row; the result says whether there is a current row.
    return ++position < rows.size();
  }

  /** A key column's value in the current row, as the response gave it. */
  Object getValue(int column) {
    ColumnSlot key = keys.get(column);
    // A level whose join found no row gives null for the key.
    RowData part = rows.get(position).get(key.getLevel());
    return part == null ? null : part.get(key.getName());
  }
}
