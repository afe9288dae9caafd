package GarmeVik;

/**
 * A value a plan reads from its rows: a column of one of the statement's tables, found in a joined
 * row at its level (the table's place in the join), or a literal.
 */
class ColumnSlot {
  private final TableDefinition table;
  private final ColumnDefinition column;
  private final String literal;
  private int level;

  ColumnSlot(TableDefinition table, ColumnDefinition column, int level) {
    this.table = table;
    this.column = column;
    this.literal = null;
    this.level = level;
  }

  /** A literal's text; null for NULL. */
  ColumnSlot(String literal) {
    this.table = null;
    this.column = null;
    // A literal has no level: it stays 0 and evaluate never reads it.
    this.literal = literal;
  }

  String getName() {
    return column == null ? literal : column.getName();
  }

  TableDefinition getTable() {
    return table;
  }

  ColumnDefinition getColumnDefinition() {
    return column;
  }

  ColumnSlot copy() {
    // A literal copies as a literal; a column slot keeps its table, column and level.
    return column == null ? new ColumnSlot(literal) : new ColumnSlot(table, column, level);
  }

  int getLevel() {
    return level;
  }

  void setLevel(int level) {
    this.level = level;
  }

  /** The slot as a statement writes it: a column reference or a literal. */
  Object toExpression() {
    // A literal becomes a ValueLiteral; a column is qualified with its table's name.
    return column == null ? new ValueLiteral(literal) : new ColumnReference(table.getName(), column.getName());
  }

  boolean isNull() {
    // True only for a NULL literal, never for a column, whatever its value.
    return column == null && literal == null;
  }

  Object getValue() {
    return literal;
  }

  /** The value in a row: the column's, typed by its SQL type, or the literal's text. */
  Object evaluate(Row row) {
    if (column == null) {
      return literal;
    }
    RowData part = row.get(level);
    // A level with no part in the row gives null.
    return part == null ? null : QueryRunner.value(part, column);
  }
}
