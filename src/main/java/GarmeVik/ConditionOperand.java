package GarmeVik;

/** A column a condition restricts, or the constant a condition compares a column with. */
class ConditionOperand implements Comparable<ConditionOperand> {
  private final ColumnSlot column;
  /**
   * -1 for a constant, which belongs to no table.
   */
  private int tableIndex;

  ConditionOperand(ColumnSlot column) {
    this.column = column;
    this.tableIndex = column.getTable() == null ? -1 : column.getTable().getIndex();
  }

  ColumnSlot getColumn() {
    return column;
  }

  /** The name its table is qualified with; null for a constant. */
  String getTableName() {
    return column.getTable() == null ? null : column.getTable().getName();
  }

  String getTableAlias() {
    return getTableName();
  }

  void setTableIndex(int tableIndex) {
    this.tableIndex = tableIndex;
  }

  boolean isConstant() {
    return column.getTable() == null;
  }

  /** How a statement writes it: the qualified column, or the quoted literal. */
  String getSql() {
    if (isConstant()) {
      // Quotes are doubled: it's becomes 'it''s'.
      return column.isNull() ? "NULL" : "'" + column.getValue().toString().replace("'", "''") + "'";
    }
    TableDefinition table = column.getTable();
    // The table prefix is left out when the table is known by its own name.
    return (ColumnUtils.sameName(table.getName(), table.getTableName()) ? "" : table.getName() + ".") + column.getName();
  }

  /** Columns by table and name, apart from constants, without regard to case. */
  private String key() {
    // Constants compare by their SQL text, so 'a' and 'A' count as equal.
    return isConstant() ? getSql() : getTableName() + "." + column.getName();
  }

  @Override
  public int compareTo(ConditionOperand other) {
    return key().compareToIgnoreCase(other.key());
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof ConditionOperand && compareTo((ConditionOperand) other) == 0;
  }

  @Override
  public int hashCode() {
    // Lower-cased, so it agrees with equals, which ignores case.
    return key().toLowerCase().hashCode();
  }
}
