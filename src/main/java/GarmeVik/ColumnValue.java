package GarmeVik;

/** A value given for a column: by an equality condition, or by INSERT and UPDATE. */
public class ColumnValue {
  private final ColumnDefinition column;
  private String value;

  public ColumnValue(ColumnDefinition column, String value) {
    this.column = column;
    this.value = value;
  }

  public ColumnDefinition getColumn() {
    return column;
  }

  public String getName() {
    return column.getName();
  }

  public String getValue() {
    return value;
  }

  /**
   * Changes the value for every holder of this object, such as a query's columns map.
   */
  public void setValue(String value) {
    this.value = value;
  }
}
