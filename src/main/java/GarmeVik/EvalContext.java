package GarmeVik;

/** What a function is evaluated with: the statement's settings and the column its value goes to (or null). */
class EvalContext {
  private final QueryOptions options;
  private final ColumnInfo targetColumn;

  EvalContext(QueryOptions options, ColumnInfo targetColumn) {
    this.options = options;
    this.targetColumn = targetColumn;
  }

  QueryOptions getOptions() {
    return options;
  }

  ColumnInfo getTargetColumn() {
    return targetColumn;
  }
}
