package GarmeVik;

/** A column of a SELECT list, with its alias (the column name when none is given). */
public class ColumnSelection {
  private final String columnName;
  private final String alias;

  public ColumnSelection(String columnName, String alias) {
    this.columnName = columnName;
    this.alias = alias == null ? columnName : alias;
  }

  public String getColumnName() {
    return columnName;
  }

  public String getAlias() {
    return alias;
  }
}
