package GarmeVik;

/** A column of a stored procedure, as its script declares it. */
public class CommandInfo {
  private final ColumnDefinition column;

  /**
   * Only made within the package, around a column a script already declared.
   */
  CommandInfo(ColumnDefinition column) {
    this.column = column;
  }

  /**
   * Reads the column's property by name, as the script sets it.
   */
  public String getAttribute(String name) {
    return column.getProperty(name);
  }

  /** What the column stands for in a result: its name. */
  public String getDefinition() {
    return column.getName();
  }
}
