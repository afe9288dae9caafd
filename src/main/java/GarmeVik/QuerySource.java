package GarmeVik;

import java.util.ArrayList;
import java.util.List;

/** The table a join reads for the keys of the rows before it: its request, with its key columns. */
class QuerySource {
  private final DriveQueryCollector request;
  private final List<ColumnReference> keys;

  QuerySource(DriveQueryCollector request, List<ColumnReference> keys) {
    this.request = request;
    this.keys = keys;
  }

  /** The rows whose key columns have the parameters' values. */
  List<Row> execute(SqlParameter[] parameters) throws DefinitionException {
    FilterNode filter = request.getFilter();
    // Parameter i is matched to key column i, so there must be no more parameters than keys. A
    // null value is tested with IS NULL, since EQUAL against a null value matches no row.
    for (int i = 0; i < parameters.length; i++) {
      ComparisonFilter key = parameters[i].getValue() == null ? new ComparisonFilter(keys.get(i), ComparisonOperator.IS_NULL, null)
          : new ComparisonFilter(keys.get(i), ComparisonOperator.EQUAL, new ValueLiteral(parameters[i].getValue()));
      // Each key is ANDed onto the request's own filter, so it narrows that filter and never
      // replaces it.
      filter = filter == null ? key : new CompositeFilter(filter, LogicalOperator.And, key);
    }
    return read(filter);
  }

  /** The rows whose key column meets an IN clause, such as IN (('a'),('b')). */
  List<Row> execute(String inClause) throws DefinitionException {
    ColumnReference key = keys.get(0);
    // Only the first key column is used. It is qualified by its table name when it has one.
    FilterNode in = ApiRequest.condition((key.getTableName() == null ? "" : key.getTableName() + ".") + key.getColumnName() + " " + inClause);
    return read(request.getFilter() == null ? in : new CompositeFilter(request.getFilter(), LogicalOperator.And, in));
  }

  private List<Row> read(FilterNode filter) throws DefinitionException {
    // Reads through a clone, so the shared request keeps its own filter for the next call.
    DriveQueryCollector copy = (DriveQueryCollector) request.clone();
    copy.setFilter(filter);
    List<Row> rows = new ArrayList<>();
    for (RowData data : QueryRunner.read(copy)) {
      rows.add(new Row(data));
    }
    return rows;
  }
}
