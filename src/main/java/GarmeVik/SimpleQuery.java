package GarmeVik;

import java.util.ArrayList;
import java.util.List;

/** A command run as an ordinary query, up to a number of rows. */
class SimpleQuery {
  private QueryOptions options;
  private SqlCommand command;
  /**
   * -1 until setMaxRows is called; the value goes to the request's limit as it is.
   */
  private int maxRows = -1;
  private ApiRequest request;

  void setOptions(QueryOptions options) {
    this.options = options;
  }

  void setCommand(SqlCommand command) {
    this.command = command;
  }

  void setMaxRows(int maxRows) {
    this.maxRows = maxRows;
  }

  /** Takes the command's statement, limited to the rows asked for. */
  void prepare() {
    // prepare must run before execute, which sends this request.
    request = (ApiRequest) command.getSql().clone();
    request.limit = maxRows;
  }

  QueryResult execute(FetchOptions fetch) throws DefinitionException {
    QueryRunner.Result result = QueryRunner.run(request, options, null);
    List<RowData> rows = new ArrayList<>();
    for (Object[] values : result.rows) {
      RowData row = new RowData();
      for (int i = 0; i < values.length; i++) {
        // Values become unquoted SQL text, with dates as ISO-8601 instants; a null stays null
        // rather than becoming the text NULL.
        row.set(result.labels.get(i), values[i] == null ? null : new SqlFormatter(false).format(values[i]));
      }
      rows.add(row);
    }
    return new QueryResult(result.columns.toArray(new ColumnDefinition[0]), rows);
  }
}
