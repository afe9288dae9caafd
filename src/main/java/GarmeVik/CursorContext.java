package GarmeVik;

import java.util.List;

/** What a join step works on: the cursor over the rows so far, the joined table's rows and how they join. */
class CursorContext {
  private final CursorNode left;
  private final QueryNode right;
  private final TableDefinition table;
  /**
   * Every table of the statement, by which the ON condition resolves its columns.
   */
  private final List<TableDefinition> tables;

  CursorContext(CursorNode left, QueryNode right, TableDefinition table, List<TableDefinition> tables) {
    this.left = left;
    this.right = right;
    this.table = table;
    this.tables = tables;
  }

  CursorNode getLeft() {
    return left;
  }

  QueryNode getRight() {
    return right;
  }

  JoinType getJoinType() {
    // The join type is the joined table's own, as the statement declares it.
    return table.getJoinType();
  }

  /** Whether a joined row meets the table's ON condition (TRUE when it has none). */
  TriState matches(Row row) throws DefinitionException {
    return table.getOn() == null ? TriState.TRUE : TriState.of(QueryRunner.evaluate(table.getOn(), row, tables));
  }
}
