package GarmeVik;

/** The request a statement makes of one of its tables, within the statement's context. */
class QueryRequest extends ApiRequest {
  private final QueryContext context;

  QueryRequest(QueryContext context) {
    // Starts as a SELECT with no table; forTable or copyFrom fills it in.
    super(OperationType.SELECT, null);
    this.context = context;
  }

  /** A request of one table of the statement, with the conditions it takes (or null). */
  static QueryRequest forTable(QueryContext context, TableDefinition table, FilterNode filter) {
    QueryRequest request = new QueryRequest(context);
    request.tableName = table.getTableName();
    request.sources.add(table);
    request.filter = filter;
    // The statement's text goes with each table's request.
    request.text = context.getStatement().getText();
    return request;
  }

  QueryContext getContext() {
    return context;
  }

  /** Takes the table, columns, conditions, order and limit of another request. */
  protected void copyFrom(ApiRequest request) {
    operation = request.getOperation();
    tableName = request.getTableName();
    // Each list is cleared first, so this request's own entries are replaced, not merged.
    sources.clear();
    sources.addAll(request.getSources());
    columns.clear();
    columns.addAll(request.getColumns());
    orderBy.clear();
    orderBy.addAll(request.getOrderBy());
    filter = request.getFilter();
    limit = request.getLimit();
    text = request.getText();
  }
}
