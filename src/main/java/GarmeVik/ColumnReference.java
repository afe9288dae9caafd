package GarmeVik;

/** A column named in a statement. */
public class ColumnReference {
  private final String columnName;

  public ColumnReference(String columnName) {
    this.columnName = columnName;
  }

  public String getColumnName() {
    return columnName;
  }
}
