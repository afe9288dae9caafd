package GarmeVik;

/** A command of SQL: its text, the statement read from it, and the table it targets. */
class SqlCommand {
  private final ApiRequest request;

  SqlCommand(ApiRequest request) {
    this.request = request;
  }

  /** The table the statement reads, under its own name (not its alias). */
  TableDefinition getTarget() {
    TableDefinition table = request.getTables().get(0);
    // Only the first table counts, and an empty list throws; the table's name also serves as its
    // alias, at level 0 with an inner join.
    return new TableDefinition(table.getTableName(), table.getTableName(), 0, JoinType.INNER, null, table.getSchema());
  }

  String getText() {
    return request.getText();
  }

  ApiRequest getSql() {
    return request;
  }
}
