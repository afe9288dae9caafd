package GarmeVik;

/** A column named in a statement, with the table name or alias it is qualified with (or null). */
public class ColumnReference {
  private final String tableName;
  private final String columnName;

  public ColumnReference(String columnName) {
    // No qualifier: the table name is null.
    this(null, columnName);
  }

  public ColumnReference(String tableName, String columnName) {
    this.tableName = tableName;
    this.columnName = columnName;
  }

  public String getTableName() {
    return tableName;
  }

  public String getColumnName() {
    return columnName;
  }
}
