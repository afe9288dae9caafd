package GarmeVik;

import java.util.List;

/** The result of a system query: its columns, and its rows with their values as text. */
class QueryResult {
  private final ColumnDefinition[] columns;
  private final List<RowData> rows;

  /**
   * Kept as given, not copied, so a later change to the list shows here.
   */
  QueryResult(ColumnDefinition[] columns, List<RowData> rows) {
    this.columns = columns;
    this.rows = rows;
  }

  ColumnDefinition[] getColumns() {
    return columns;
  }

  List<RowData> getRows() {
    return rows;
  }

  int getRowCount() {
    return rows.size();
  }
}
