/*
 * Executes the driver's SQL against Drive: run handles SELECT, update handles INSERT, UPDATE and
 * DELETE, and call handles stored procedures, each first loading the script through
 * Operation.forName to check what it allows. A SELECT resolves every named column to a ColumnSlot,
 * then reads one table through read, which turns the WHERE into one or more requests fetched page
 * by page, or several tables through join. It then computes each select item per row, runs window
 * functions over the full value list, and finally sorts and applies the limit. Row-level condition
 * checks (evaluate, compareValues, value) follow SQL's three-valued logic and are shared by
 * reading, joining and filtering. QueryRunner has no static fields: all state of a run lives in
 * the objects built inside each call.
 */
package GarmeVik;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Runs a SELECT: reads each of its tables through the table's Drive request (QueryParams,
 * DriveQueryBuilder, DriveConnector) as its planned WHERE allows, joins the tables' rows,
 * evaluates on the rows what the requests could not take, and gives the selected values, scalar
 * and window functions among them, in the statement's order and limit.
 */
public final class QueryRunner {
  /**
   * Only static methods are used; the class is never instantiated.
   */
  private QueryRunner() {}

  /** The rows of a query the driver runs for itself, as the response elements gave them. */
  public static List<RowData> executeQuery(String sql, QueryOptions options) throws DefinitionException {
    // The statement is parsed with no parameters and a null warning handler, so warnings of these
    // internal queries go nowhere; the caller gets the raw RowData at level 0 of each ordered row,
    // not the typed values.
    return run(ApiRequest.parse(sql, List.of()), options, null).data;
  }

  /** A query's columns and rows. */
  public static final class Result implements ResultSource {
    /**
     * columns, labels and each array in rows run in parallel: position i of each belongs to the
     * i-th select item, after any * has been expanded into one item per column.
     */
    public final List<ColumnDefinition> columns = new ArrayList<>();
    public final List<String> labels = new ArrayList<>();
    public final List<Object[]> rows = new ArrayList<>();
    /**
     * The raw response row of the first table behind each entry of rows, added in the same order,
     * for executeQuery.
     */
    final List<RowData> data = new ArrayList<>();
  }

  /** Runs a SELECT; its warnings go to the statement's handler (or nowhere when it is null). */
  public static Result run(ApiRequest statement, QueryOptions options, ErrorHandler warnings) throws DefinitionException {
    // warnings may be null; the context is shared by every request this statement makes.
    QueryContext context = new QueryContext(statement, options, warnings);
    List<TableDefinition> tables = statement.getTables();
    // A table must be readable before anything is sent: its script must declare a GET statement or
    // name a caller that answers it. INFORMATION_SCHEMA views have no script and skip this check.
    for (TableDefinition table : tables) {
      Operation script = table.isInformationSchema() ? null : Operation.forName(table.getTableName(), false);
      if (script != null && !script.allows("GET") && script.getCaller() == null) {
        throw ErrorFactory.create("The table '{0}' cannot be read.", script.getTitle());
      }
    }
    Result result = new Result();
    // Each item: a ColumnSlot, a FunctionCall or a WindowFunction.
    List<Object> items = new ArrayList<>();
    // Window items are also kept apart from items so they can be evaluated after every row's other
    // values exist.
    List<WindowFunction> windows = new ArrayList<>();
    // An empty SELECT list is treated as SELECT *, an unqualified * selection with no alias.
    List<ColumnSelection> selected = statement.getColumns().isEmpty()
        ? List.of(new ColumnSelection(new ColumnReference(null, "*"), null)) : statement.getColumns();
    for (ColumnSelection selection : selected) {
      Object expression = selection.getExpression();
      // * or t.* expands to every visible, non-pseudo column of each matching table, in table
      // order; input pseudo columns are never returned by *.
      if (expression instanceof ColumnReference && "*".equals(selection.getColumnName())) {
        String owner = ((ColumnReference) expression).getTableName();
        for (TableDefinition table : tables) {
          // An unqualified * (owner null) matches every table; t.* matches only the table whose
          // name equals t.
          if (owner != null && !ColumnUtils.sameName(owner, table.getName())) {
            continue;
          }
          for (ColumnDefinition column : table.getColumns().getColumns()) {
            if (!column.isHidden() && !StringUtils.toBoolean(column.getProperty("IsPseudoColumn"), false)) {
              // The slot's level is the table's index, which is the place of that table's RowData
              // inside a joined Row.
              items.add(new ColumnSlot(table, column, table.getIndex()));
              result.columns.add(column);
              result.labels.add(column.getName());
            }
          }
        }
        // The star has already added its own columns and labels, so the code after this point is
        // skipped.
        continue;
      }
      // type is set only for function and window items; a plain column keeps its own definition.
      int type;
      if (expression instanceof ColumnReference) {
        // slot throws for an unknown table or an ambiguous name, so a bad column fails before any
        // request.
        ColumnSlot slot = slot((ColumnReference) expression, tables);
        items.add(slot);
        result.columns.add(slot.getColumnDefinition());
        // The label is the selection's alias, and ORDER BY may later refer to it.
        result.labels.add(selection.getAlias());
        continue;
      } else if (((FunctionCall) expression).getOver() != null) {
        // The window is built against the first table's owner; a null result means WindowFunction
        // has no function of that name.
        WindowFunction window = WindowFunction.forCall((FunctionCall) expression, tables.get(0).getOwner(), new EvalContext(options, null),
            new DriveConnector());
        if (window == null) {
          throw ErrorFactory.create("The function '{0}' is not supported.", ((FunctionCall) expression).getName());
        }
        // The window is given its item position in the value arrays, and its result column is
        // typed INTEGER.
        window.setResultIndex(items.size());
        windows.add(window);
        items.add(window);
        type = Types.INTEGER;
      } else {
        FunctionCall call = (FunctionCall) expression;
        // An unknown scalar function fails here, before any rows are read.
        ScalarFunction function = function(call);
        List<ColumnReference> named = new ArrayList<>();
        // Every column the call names is resolved now, only so that an unknown or ambiguous name
        // fails early; the slots are discarded.
        references(call, named);
        for (ColumnReference reference : named) {
          slot(reference, tables);
        }
        items.add(call);
        // The function's own type is used, unless it is FIRST_ARGUMENT_TYPE. In that case the type
        // of a first argument that is a column is used, else VARCHAR; for example, such a function
        // over an INTEGER column gives INTEGER.
        type = function.getType() != ScalarFunction.FIRST_ARGUMENT_TYPE ? function.getType()
            : call.getArguments().get(0) instanceof ColumnReference ? slot((ColumnReference) call.getArguments().get(0), tables).getColumnDefinition().getDataType()
            : Types.VARCHAR;
      }
      // A computed item gets a new column named by its alias, with no table, converted to the
      // chosen SQL type.
      result.columns.add(ColumnDefinition.convert(new ColumnDefinition(selection.getAlias(), null), type));
      result.labels.add(selection.getAlias());
    }
    // The names the conditions and the order use must be columns of the tables (or, to order by, labels).
    List<ColumnReference> named = new ArrayList<>();
    // The WHERE and every table's ON are checked for unknown or ambiguous columns before any
    // request is sent.
    references(statement.getFilter(), named);
    for (TableDefinition table : tables) {
      references(table.getOn(), named);
    }
    for (ColumnReference reference : named) {
      slot(reference, tables);
    }
    // An ORDER BY item that names a select label is ordered by that computed value; anything else
    // must be a column of a table.
    for (OrderByItem item : statement.getOrderBy()) {
      if (label(item, result) < 0) {
        slot(item.getReference(), tables);
      }
    }

    List<Row> rows = new ArrayList<>();
    try {
      // With a single table, the whole WHERE goes to one request that is read in full.
      if (tables.size() == 1) {
        DriveQueryCollector request = collect(statement, tables.get(0), context, statement.getFilter(), DriveQueryCollector.FetchMode.Full);
        // The API can order by a column, or a label that stands for the same column.
        boolean ordersByColumns = statement.getOrderBy().stream().allMatch(item -> label(item, result) < 0 || selected.stream().anyMatch(
            s -> s.getAlias().equalsIgnoreCase(item.getColumn()) && item.getColumn().equalsIgnoreCase(s.getColumnName())));
        // The statement's ORDER BY and limit are passed to the API only when there are no windows,
        // which need every row, and when each item is a column or a label aliasing that same
        // column. For example, SELECT title AS t ORDER BY t is not passed, because t stands for
        // title. The rows are sorted and cut again below in any case.
        if (windows.isEmpty() && ordersByColumns) {
          request.orderBy.addAll(statement.getOrderBy());
          request.limit = statement.getLimit();
        }
        // read may split the WHERE into several requests and always returns rows that satisfy it.
        for (RowData data : read(request)) {
          rows.add(new Row(data));
        }
      } else {
        // join only moves conditions down to the tables, so the whole WHERE is checked on each
        // joined row here. Only TRUE keeps a row; unknown (null) drops it like FALSE.
        for (Row row : join(statement, context)) {
          if (statement.getFilter() == null || Boolean.TRUE.equals(evaluate(statement.getFilter(), row, tables))) {
            rows.add(row);
          }
        }
      }
    } catch (Exception e) {
      // Any failure while reading or joining is wrapped as the driver's exception.
      throw ErrorFactory.wrap(e);
    }

    // Object columns (xs:type="object") are read as the response gave them, as JSON text.
    RowAdapter[] adapters = new RowAdapter[items.size()];
    // Only plain column items whose definition has xs:type object get an adapter; function and
    // window items never do.
    for (int i = 0; i < adapters.length; i++) {
      if (items.get(i) instanceof ColumnSlot && "object".equalsIgnoreCase(result.columns.get(i).getProperty("xs:type"))) {
        adapters[i] = new ObjectResultAdapter(result, result.columns.get(i), context);
      }
    }
    List<Object[]> values = new ArrayList<>();
    // Each row becomes one value array, with one entry per item.
    for (Row row : rows) {
      Object[] value = new Object[items.size()];
      for (int i = 0; i < value.length; i++) {
        Object item = items.get(i);
        if (adapters[i] != null) {
          // The adapter reads the raw RowData at the column's level of the joined row, not the
          // slot's typed value.
          value[i] = adapters[i].getValue(row.get(((ColumnSlot) item).getLevel()));
        } else if (item instanceof ColumnSlot) {
          // A plain column takes its value from the row at the slot's level.
          value[i] = ((ColumnSlot) item).evaluate(row);
        } else if (item instanceof FunctionCall) {
          // Function items are computed from this row; window items are left null until the
          // windows run below.
          value[i] = valueOf(item, row, tables, options);
        }
      }
      values.add(value);
    }
    try {
      // Windows run after every value array exists, because a window's value depends on other
      // rows; each works over the rows sorted by its own OVER items.
      for (WindowFunction window : windows) {
        window.evaluate(new ResultBuffer(values), new EvaluationScope(order(window.getExpression().getOver(), rows, values, result, tables)));
      }
    } catch (Exception e) {
      throw ErrorFactory.wrap(e);
    }
    // Rows are sorted by ORDER BY, with ties kept in read order. A negative limit means no limit;
    // with limit 3 and 5 rows, the first 3 places are kept.
    List<Integer> order = order(statement.getOrderBy(), rows, values, result, tables);
    if (statement.getLimit() >= 0 && order.size() > statement.getLimit()) {
      order = order.subList(0, statement.getLimit());
    }
    // rows and data are filled in the same final order, so their entries line up.
    for (int index : order) {
      result.rows.add(values.get(index));
      result.data.add(rows.get(index).get(0));
    }
    return result;
  }

  /** What a write did: how many rows it changed, and the keys of the rows it added. */
  public static final class Change {
    /**
     * The number of rows written: 1 for a direct write, otherwise one for each key row found.
     */
    public int count;
    /**
     * Keys of inserted rows, as a one-column result named after the row key column.
     */
    public final Result keys = new Result();
  }

  /**
   * Runs an INSERT, UPDATE or DELETE as one request a row. The rows an UPDATE or DELETE chooses
   * by other conditions than their keys are found first, by a query of their keys through the
   * driver's own connection (ConnectionHolder), and written a batch at a time (BatchUpdateCursor).
   */
  public static Change update(ApiRequest statement, QueryOptions options, java.sql.Connection connection) throws DefinitionException {
    // Writes always use the table's script (.RSD), which must exist.
    Operation script = Operation.forName(statement.getTableName(), false);
    OperationType operation = statement.getOperation();
    // The statement maps to the script method it needs: INSERT to POST, UPDATE to MERGE, and
    // anything else to DELETE.
    String method = operation == OperationType.INSERT ? "POST" : operation == OperationType.UPDATE ? "MERGE" : "DELETE";
    if (!script.allows(method)) {
      throw ErrorFactory.create("The table '{0}' cannot be {1}.", script.getTitle(),
          operation == OperationType.INSERT ? "inserted into" : operation == OperationType.UPDATE ? "updated" : "deleted from");
    }
    // The key columns are taken from the script, in its order; they name a row for a write.
    List<ColumnDefinition> keys = new ArrayList<>();
    for (ColumnDefinition column : script.getColumns().getColumns()) {
      if (column.isKey()) {
        keys.add(column);
      }
    }
    Change change = new Change();
    // The reported key is the first key column not flagged other:parentKey, or else the first key
    // column.
    ColumnDefinition rowKey = keys.stream().filter(k -> !StringUtils.toBoolean(k.getProperty("other:parentKey"), false)).findFirst().orElse(keys.get(0));
    change.keys.columns.add(rowKey);
    change.keys.labels.add(rowKey.getName());
    // The WHERE is split into its AND conjuncts, to see whether they name exactly one row.
    List<FilterNode> conditions = conjuncts(statement.getFilter());
    Set<String> given = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    // given collects the columns compared by = to a literal, as in WHERE Id = 'x'.
    for (FilterNode condition : conditions) {
      if (condition instanceof ComparisonFilter && ((ComparisonFilter) condition).getOperator() == ComparisonOperator.EQUAL
          && ((ComparisonFilter) condition).getExpression() instanceof ColumnReference && ((ComparisonFilter) condition).getValue() instanceof ValueLiteral) {
        given.add(((ColumnReference) ((ComparisonFilter) condition).getExpression()).getColumnName());
      }
    }
    // One request is enough for an INSERT, or when every conjunct is such an equality and together
    // they cover every key, e.g. WHERE Id = 'a' on a table keyed only by Id. Two conditions on one
    // column make given smaller than conditions, so they take the query path, as does a WHERE that
    // is missing.
    if (operation == OperationType.INSERT || given.size() == conditions.size() && keys.stream().allMatch(k -> given.contains(k.getName()))) {
      // The row is new, or its keys name it.
      String key = write(statement, statement.getFilter(), script, method, options);
      change.count = 1;
      if (operation == OperationType.INSERT) {
        // Only an INSERT reports the new row's key, which is taken from the response's id.
        change.keys.rows.add(new Object[] {key});
      }
      return change;
    }
    List<String> parameters = new ArrayList<>();
    List<String> names = new ArrayList<>();
    // Key columns and the table are written in brackets, the driver's own SQL quoting of names.
    keys.forEach(k -> names.add("[" + k.getName() + "]"));
    // For example, keys Id on table Files give SELECT [Id] FROM [Files] WHERE ..., with the
    // WHERE's values filled into parameters by ApiRequest.toSql.
    String sql = "SELECT " + String.join(", ", names) + " FROM [" + script.getTitle() + "]"
        + (statement.getFilter() == null ? "" : " WHERE " + ApiRequest.toSql(statement.getFilter(), parameters));
    // The key query runs on the driver's own JDBC connection, so it goes through the full SELECT
    // path, joins and filters included.
    ConnectionHolder holder = new ConnectionHolder(new DataConnection(connection), new QueryDefinition(sql, parameters));
    try {
      ResultCursor cursor = holder.execute(new CommandExecutor());
      // The cursor reads the found keys in batches, one cell for each key column.
      BatchUpdateCursor batch = new BatchUpdateCursor(keys.size(), cursor, cursor.getMetaData(), new UpdateOptions(options));
      List<DefaultBatchCell> cells = new ArrayList<>();
      // One cell is borrowed for each key column and registered as a listener, so it collects that
      // column's values batch by batch.
      for (ColumnDefinition key : keys) {
        DefaultBatchCell cell = (DefaultBatchCell) batch.borrowCell(key.getName());
        batch.addListener(cell);
        cells.add(cell);
      }
      while (batch.hasMore()) {
        List<List<Object>> values = new ArrayList<>();
        // values.get(k).get(row) is the value of key k in a given row of this batch; all cells
        // hold the same number of values.
        cells.forEach(cell -> values.add(cell.takeValues()));
        for (int row = 0; row < values.get(0).size(); row++) {
          List<FilterNode> key = new ArrayList<>();
          for (int k = 0; k < keys.size(); k++) {
            Object value = values.get(k).get(row);
            // A null key value becomes a null literal, never the text "null".
            key.add(new ComparisonFilter(new ColumnReference(keys.get(k).getName()), ComparisonOperator.EQUAL, new ValueLiteral(value == null ? null : value.toString())));
          }
          // Each found row is written alone, chosen by all of its keys joined with AND, and
          // counted.
          write(statement, and(key), script, method, options);
          change.count++;
        }
      }
    } catch (Exception e) {
      throw ErrorFactory.wrap(e);
    } finally {
      // The key query's connection holder is closed whether the writes succeed or fail.
      holder.close();
    }
    return change;
  }

  /**
   * Runs a stored procedure: its inputs checked against its script's (defaults filled in; an
   * input it does not declare, or a required one missing, is an error), then the handler that its
   * script's call and Operation name. Its outputs come back as one row.
   */
  public static Result call(ApiRequest statement, QueryOptions options, java.sql.Connection connection) throws DefinitionException {
    // Procedures use their .RSB script, which must exist.
    Operation script = Operation.forName(statement.getTableName(), true);
    Map<String, Object> inputs = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    // A script input named * accepts any input name, so the undeclared-input check below is
    // skipped.
    boolean anyInput = script.getColumns().findColumn("*", null) != null;
    // Defaults are added first, so values given by the statement replace them.
    for (ColumnDefinition column : script.getColumns().getColumns()) {
      if ("input".equals(column.getProperty("ColumnKind")) && column.getProperty("default") != null) {
        inputs.put(column.getName(), column.getProperty("default"));
      }
    }
    // Input names are matched without regard to case, both in the script and in the inputs map.
    for (Map.Entry<String, Object> input : statement.getValues().entrySet()) {
      ColumnDefinition column = script.getColumns().findColumn(input.getKey(), null);
      if (!anyInput && (column == null || !"input".equals(column.getProperty("ColumnKind")))) {
        throw ErrorFactory.create("The procedure '{0}' has no input '{1}'.", script.getTitle(), input.getKey());
      }
      inputs.put(input.getKey(), input.getValue());
    }
    // A required input is missing when it is absent, null or empty text; e.g. a required input
    // given as '' fails.
    for (ColumnDefinition column : script.getColumns().getColumns()) {
      if ("input".equals(column.getProperty("ColumnKind")) && StringUtils.toBoolean(column.getProperty("required"), false)
          && (inputs.get(column.getName()) == null || "".equals(inputs.get(column.getName())))) {
        throw ErrorFactory.create("The procedure '{0}' needs a value for its input '{1}'.", script.getTitle(), column.getName());
      }
    }
    CommandRequest call = new CommandRequest(script, inputs, options);
    // The script's Operation property, in lower case, or empty when it is unset; it picks the
    // Drive command below.
    String operation = StringUtils.nullToEmpty(script.getProperty("Operation")).toLowerCase();
    // The script's caller chooses the handler; a caller missing or unknown here means the
    // procedure cannot be run.
    switch (StringUtils.nullToEmpty(script.getCaller())) {
      case "googledriveadoStoredProcedures":
        // The Drive procedures are dispatched on their operation, and any operation not named
        // below goes to the general file command.
        if (operation.equals("copyresource")) {
          new DriveCopyFileCommand().execute(call);
        } else if (operation.matches("subscribetofilechanges|subscribetouserchanges|stopwatchingresources")) {
          new DriveWatchRequest().run(call);
        } else if (operation.equals("getinfo")) {
          // getinfo reads service information into a new session and copies each output column's
          // attribute into the call's results.
          Session session = new Session(options);
          new ServiceInfoFeature().run(session);
          for (CommandInfo output : options.getCommands(null, null, script.getTitle())) {
            call.setResult(output.getDefinition(), session.getAttribute(output.getDefinition()));
          }
        } else if (operation.equals("emptytrash")) {
          DriveIdResultHandler handler = new DriveIdResultHandler();
          handler.setContext(call);
          // emptytrash hands the inputs, as a JSON tree under /json, to the id result handler
          // bound to this call.
          handler.onResult(new RawXmlNode("/json", new com.fasterxml.jackson.databind.ObjectMapper().valueToTree(inputs)));
        } else if (operation.matches("downloadfile|uploadfile|updateresource")) {
          new DriveTransferCommand().execute(call);
        } else {
          new DriveFileCommand().execute(call);
        }
        break;
      case "googledriveadoOAuth":
        new OAuthCommand().execute(call);
        break;
      case "coreInstallLicense":
        LicenseChecker.install(inputs);
        break;
      case "coreClearMetadataCache":
        // Clears the connection's metadata cache, narrowed by the CacheType and Name inputs.
        options.getHandle().invalidate(call.getParam("CacheType"), call.getParam("Name"));
        break;
      default:
        throw ErrorFactory.create("The procedure '{0}' cannot be run.", script.getTitle());
    }
    // The outputs become one row whose columns are the script's output columns, in script order.
    Result result = new Result();
    List<Object> row = new ArrayList<>();
    for (ColumnDefinition column : script.getColumns().getColumns()) {
      if ("output".equals(column.getProperty("ColumnKind"))) {
        result.columns.add(column);
        result.labels.add(column.getName());
        Object value = call.getResults().get(column.getName());
        RowData data = new RowData();
        data.set(column.getName(), value == null ? null : value.toString());
        // A string or missing value is typed by the column's SQL type through value; other objects
        // are kept as they are. For example, '42' for an INTEGER output becomes 42.
        row.add(value == null || value instanceof String ? value(data, column) : value);
      }
    }
    // A procedure with no output columns returns no row at all.
    if (!row.isEmpty()) {
      result.rows.add(row.toArray());
    }
    return result;
  }

  /** Sends one write: the statement's values, to the row the key conditions name; the key of the row it answers with. */
  private static String write(ApiRequest statement, FilterNode key, Operation script, String method, QueryOptions options) throws DefinitionException {
    // The statement is cloned so that setting the key filter leaves the caller's statement
    // unchanged.
    ApiRequest request = (ApiRequest) statement.clone();
    request.setFilter(key);
    // The builder maps the request onto the table's Drive URL and body through QueryParams, as a
    // read would.
    DriveQueryBuilder builder = QueryParams.buildRequest(options, new QueryContext(request, options, null), new ResultContext(options, new RowWriter(script)));
    for (Map.Entry<String, Object> value : statement.getValues().entrySet()) {
      // Each statement value is set on the script column of that name; values are expected as
      // text.
      builder.addColumnValue(new ColumnValue(script.getColumns().getColumnByName(value.getKey()), (String) value.getValue()));
    }
    builder.build();
    HttpRequest http = new HttpRequest(RequestFactory.createUrl(options, builder.getUrl()), null);
    // DELETE is sent with an empty body; the other methods send the JSON built from the column
    // values.
    http.setBody(statement.getOperation() == OperationType.DELETE ? "" : builder.buildJsonQuery());
    http.send(method);
    // The new or changed row's id is read from the response's JSON.
    String id = new JsonResponse(http.responseBody).get("id");
    // Comment and reply rows are keyed by their encoded ids.
    return QueryParams.isCommentList(script.getTitle()) ? IdEncoder.encodeId(id) : id;
  }

  /** The place of a label of the SELECT list an ORDER BY item names, or -1. */
  private static int label(OrderByItem item, Result result) {
    // Only unqualified items can name labels; the match ignores case and takes the first equal
    // label.
    return item.getReference().getTableName() == null ? result.labels.stream().map(String::toLowerCase).toList().indexOf(item.getColumn().toLowerCase()) : -1;
  }

  /** The rows' places in the order of the items; their own order where the items do not tell them apart. */
  private static List<Integer> order(List<OrderByItem> items, List<Row> rows, List<Object[]> values, Result result,
      List<TableDefinition> tables) throws DefinitionException {
    // The comparator starts by calling every pair equal, so each ORDER BY item refines it through
    // thenComparing.
    Comparator<Integer> order = (a, b) -> 0;
    for (OrderByItem item : items) {
      int label = label(item, result);
      ColumnSlot slot = label < 0 ? slot(item.getReference(), tables) : null;
      // A label compares the computed values; a column compares the slot's value in the rows. DESC
      // reverses only that item, e.g. ORDER BY a, b DESC.
      Comparator<Integer> one = (a, b) -> compareValues(label >= 0 ? values.get(a)[label] : slot.evaluate(rows.get(a)),
          label >= 0 ? values.get(b)[label] : slot.evaluate(rows.get(b)));
      order = order.thenComparing(item.getDirection() == SortDirection.Desc ? one.reversed() : one);
    }
    List<Integer> places = new ArrayList<>();
    for (int i = 0; i < rows.size(); i++) {
      places.add(i);
    }
    // List.sort is stable, so rows the items do not tell apart keep their read order.
    places.sort(order);
    return places;
  }

  /**
   * The request of one of the statement's tables, with the conditions it takes: the columns the
   * statement needs of it (none, for all of them, when it selects the table's *).
   */
  private static DriveQueryCollector collect(ApiRequest statement, TableDefinition table, QueryContext context, FilterNode filter,
      DriveQueryCollector.FetchMode mode) throws DefinitionException {
    List<TableDefinition> tables = statement.getTables();
    // The request takes all columns when there is no SELECT list or when any * selects this table.
    boolean all = statement.getColumns().isEmpty() || statement.getColumns().stream().anyMatch(s -> "*".equals(s.getColumnName())
        && (((ColumnReference) s.getExpression()).getTableName() == null || ColumnUtils.sameName(((ColumnReference) s.getExpression()).getTableName(), table.getName())));
    DriveQueryCollector request = new DriveQueryCollector(QueryRequest.forTable(context, table, filter), all, mode);
    // The other tables are marked as excluded, so their columns are never asked of this table's
    // request.
    for (TableDefinition other : tables) {
      if (other != table) {
        request.addExcludedName(other);
      }
    }
    // Otherwise only the columns the statement names of this table are requested: from the select
    // items, the WHERE, every ON and the ORDER BY.
    if (!request.isInclusive()) {
      List<ColumnReference> named = new ArrayList<>();
      for (ColumnSelection selection : statement.getColumns()) {
        references(selection.getExpression(), named);
      }
      references(statement.getFilter(), named);
      for (TableDefinition joined : tables) {
        references(joined.getOn(), named);
      }
      for (OrderByItem item : statement.getOrderBy()) {
        // An ORDER BY item adds its column unless it is an unqualified label of the SELECT list.
        if (statement.getColumns().stream().noneMatch(s -> s.getAlias().equalsIgnoreCase(item.getColumn())) || item.getReference().getTableName() != null) {
          named.add(item.getReference());
        }
      }
      for (ColumnReference reference : named) {
        // A * is skipped; any other name is added once, compared without case, if it belongs to
        // this table.
        ColumnSlot slot = "*".equals(reference.getColumnName()) ? null : slot(reference, tables);
        if (slot != null && !request.containsExcludedName(slot.getTable())
            && request.getColumns().stream().noneMatch(c -> c.getColumnName().equalsIgnoreCase(slot.getName()))) {
          request.getColumns().add(new ColumnSelection(slot.getName(), null));
        }
      }
    }
    return request;
  }

  /**
   * The rows of a table's request, as its planned WHERE asks for them: none when the WHERE can never
   * hold; one request for each alternative of a condition the API takes a value at a time, their
   * rows then checked against the whole WHERE.
   */
  static List<RowData> read(QueryRequest request) throws DefinitionException {
    FilterNode filter = request.getFilter();
    // System tables are answered locally, and the WHERE is then checked on their rows.
    List<RowData> system = system(request);
    if (system != null) {
      List<RowData> rows = new ArrayList<>();
      for (RowData row : system) {
        if (filter == null || Boolean.TRUE.equals(evaluate(filter, new Row(row), request.getTables()))) {
          rows.add(row);
        }
      }
      return rows;
    }
    // Each clause of the plan is one request's condition, and the clauses together cover the
    // WHERE.
    List<WhereClause> plan = plan(filter, request.getContext(), request.getTables());
    // When every clause can never hold, nothing is sent and no rows are returned.
    if (plan.stream().allMatch(WhereClause::isFalse)) {
      return new ArrayList<>();
    }
    // With a single clause, the request is sent with its whole filter as is.
    if (plan.size() == 1) {
      return fetch(request);
    }
    // Rows are keyed by their values, so a row found by several alternatives is kept once, in the
    // order it was first found.
    Map<Map<String, String>, RowData> rows = new LinkedHashMap<>();
    for (WhereClause clause : plan) {
      if (clause.isFalse()) {
        continue;
      }
      QueryRequest alternative = (QueryRequest) request.clone();
      // A positive clause becomes its own condition; any other is sent with no condition, and the
      // whole WHERE then filters its rows.
      alternative.setFilter(clause.isPositive() ? ApiRequest.condition(clause.getSql()) : null);
      for (RowData row : fetch(alternative)) {
        if (Boolean.TRUE.equals(evaluate(filter, new Row(row), request.getTables()))) {
          // Each alternative's rows are checked against the whole original WHERE, not only the
          // clause they were fetched with.
          rows.putIfAbsent(row.getValues(), row);
        }
      }
    }
    return new ArrayList<>(rows.values());
  }

  /**
   * The rows of a system table: an INFORMATION_SCHEMA view (SchemaQueryHandler), sys_connect (a
   * test of the connection, no rows) or sys_indexes; null for a table of the API.
   */
  private static List<RowData> system(QueryRequest request) throws DefinitionException {
    // A system query is always about the request's first table.
    TableDefinition table = request.getTables().get(0);
    QueryOptions options = request.getContext().getOptions();
    try {
      if (table.isInformationSchema()) {
        // INFORMATION_SCHEMA views are answered by the metadata handler from the connection's
        // cached metadata.
        SchemaQueryHandler handler = new SchemaQueryHandler(options, new ServerInfo(options), options.getHandle(), new java.util.Hashtable<>(),
            ConnectionHandle.SCHEMA, options.getLog());
        handler.setMetadataSource(new MetadataSource());
        return handler.executeSystemQuery(handler.createRequest(new Statement(new SqlCommand(request))), new FetchOptions(), 0).getRows();
      }
    } catch (Exception e) {
      throw ErrorFactory.wrap(e);
    }
    Operation script = Operation.forName(table.getTableName(), false);
    // A table whose script names the operation testconnection only tests the connection and gives
    // no rows.
    if ("testconnection".equalsIgnoreCase(script.getProperty("operationname"))) {
      options.getHandle().testConnection();
      return List.of();
    }
    // A script whose caller lists indexes gives the index rows; any other table returns null,
    // which means it is read through the API.
    return "coreListIndexes".equals(script.getCaller()) ? options.getHandle().listIndexes() : null;
  }

  /**
   * The WHERE as the clauses of its requests (WhereClause): AND intersects, OR unites and NOT
   * negates them; a condition that distributes gives a clause per alternative, and a clause that
   * can never hold is known false. NOT is first moved down to the comparisons.
   */
  static List<WhereClause> plan(FilterNode filter, QueryContext context, List<TableDefinition> tables) throws DefinitionException {
    // Without a WHERE, the plan is one clause that holds for every row.
    if (filter == null) {
      return List.of(new WhereClause(true, null, true, false, null));
    }
    try {
      // The walk starts with no pending negation.
      return clauses(filter, false, context, tables);
    } catch (Exception e) {
      throw ErrorFactory.wrap(e);
    }
  }

  private static List<WhereClause> clauses(FilterNode filter, boolean negated, QueryContext context, List<TableDefinition> tables)
      throws Exception {
    // Parentheses add nothing to the plan and are passed through with the current negation.
    if (filter instanceof ParentFilter) {
      return clauses(((ParentFilter) filter).getInner(), negated, context, tables);
    }
    // NOT flips the pending negation and continues into its operand, so negation ends up on the
    // comparisons.
    if (filter instanceof NotFilter) {
      return clauses(((NotFilter) filter).getOperand(), !negated, context, tables);
    }
    if (filter instanceof CompositeFilter) {
      CompositeFilter composite = (CompositeFilter) filter;
      List<WhereClause> left = clauses(composite.getLeft(), negated, context, tables);
      List<WhereClause> right = clauses(composite.getRight(), negated, context, tables);
      List<WhereClause> combined = new ArrayList<>();
      // AND without negation, or OR under negation (by De Morgan), intersects the two sides pair
      // by pair; 2 left and 3 right alternatives give up to 6 clauses.
      if ((composite.getOperator() == LogicalOperator.And) != negated) {
        for (WhereClause a : left) {
          for (WhereClause b : right) {
            a.intersectInto(b, combined, context);
          }
        }
      } else if (left.size() == 1 && right.size() == 1) {
        combined.add(left.get(0).unionWith(right.get(0), true, context));
      } else {
        // Otherwise the alternatives of both sides are listed side by side, and read fetches each
        // one.
        combined.addAll(left);
        combined.addAll(right);
      }
      return combined;
    }
    // A comparison that gives no ConditionSet becomes a clause with no SQL.
    ConditionSet set = ConditionSet.of((ComparisonFilter) filter, tables);
    WhereClause clause = set == null ? new WhereClause(false, null, null, false, null)
        : new WhereClause(true, set.getSql(), null, false, new ConditionMap(set.getColumnReference(), set, context));
    // A pending negation is applied to the single comparison's clause.
    return List.of(negated ? clause.negate(context) : clause);
  }

  /**
   * The rows of the tables joined in the statement's order: each table is read with the conditions
   * it takes, those that ON equalities carry over from the tables before it among them, and a
   * joined table is read for the keys of the rows before it, a round of keys at a time, unless a
   * condition already gives its key.
   */
  private static List<Row> join(ApiRequest statement, QueryContext context) throws Exception {
    List<TableDefinition> tables = statement.getTables();
    QueryOptions options = context.getOptions();
    // With any LEFT JOIN, values found through equalities move only from an earlier table to a
    // later one.
    boolean outer = tables.stream().anyMatch(t -> t.getJoinType() == JoinType.LEFT);
    Map<TableDefinition, List<FilterNode>> pushed = new HashMap<>();
    List<ComparisonFilter> equalities = new ArrayList<>();
    for (TableDefinition table : tables) {
      pushed.put(table, new ArrayList<>());
    }
    // A WHERE condition on one table goes to its request, unless LEFT JOIN keeps that table's rows
    // without a match; an ON condition on one table goes to the joined table's request, or, of an
    // inner join, to the request of the table it names.
    for (FilterNode condition : conjuncts(statement.getFilter())) {
      // A WHERE conjunct that names several tables, or a LEFT-joined table, is not pushed down;
      // run checks the whole WHERE on the joined rows.
      TableDefinition only = onlyTable(condition, tables);
      if (only != null && only.getJoinType() != JoinType.LEFT) {
        pushed.get(only).add(condition);
      }
    }
    for (TableDefinition table : tables) {
      for (FilterNode condition : conjuncts(table.getOn())) {
        TableDefinition only = onlyTable(condition, tables);
        // An ON condition on this table alone goes to this table; on one other table, it goes
        // there only for an INNER join. An equality of two columns, e.g. a.Id = b.ParentId, is
        // kept as a possible join key.
        if (only == table || only != null && table.getJoinType() == JoinType.INNER) {
          pushed.get(only).add(condition);
        } else if (only == null && condition instanceof ComparisonFilter && ((ComparisonFilter) condition).getOperator() == ComparisonOperator.EQUAL
            && ((ComparisonFilter) condition).getExpression() instanceof ColumnReference && ((ComparisonFilter) condition).getValue() instanceof ColumnReference) {
          equalities.add((ComparisonFilter) condition);
        }
      }
    }
    // Each table's conditions by column: those its request takes, and the ON equalities of its columns.
    Map<TableDefinition, ConditionMap> maps = new HashMap<>();
    for (TableDefinition table : tables) {
      ConditionMap map = null;
      List<FilterNode> conditions = new ArrayList<>(pushed.get(table));
      // Every join equality is offered to every table, but only one whose column set lies in this
      // table enters its map.
      conditions.addAll(equalities);
      for (FilterNode condition : conditions) {
        ConditionSet set = condition instanceof ComparisonFilter ? ConditionSet.of((ComparisonFilter) condition, tables) : null;
        if (set != null && set.getColumnReference().getColumn().getTable() == table) {
          ConditionMap one = new ConditionMap(set.getColumnReference(), set, context);
          // Several conditions on one table are intersected into a single map of the values each
          // column may take.
          map = map == null ? one : map.intersect(one, PropagationMode.ValuePropagation, options);
        }
      }
      maps.put(table, map);
    }
    ConditionSource source = (table, index, usage, planOptions) -> maps.get(table);
    // PropagatedConditions groups the columns that the ON equalities make equal, using each
    // table's map; groups can be null.
    EqualityGroups groups = new PropagatedConditions(tables, source, options, PlanLog.forOptions(options)).getPropagatedEquals();
    // A value an equality gives one column of a group, every column of the group has: its table's
    // request takes it too (from a table to a later one, where LEFT JOIN keeps rows without a match).
    for (HashSet<ConditionOperand> group : groups == null ? List.<HashSet<ConditionOperand>>of() : groups) {
      for (ConditionOperand member : group) {
        ConditionMap map = maps.get(member.getColumn().getTable());
        // A member carries a value only when its conditions fix one constant in every alternative.
        String value = map == null || map.get(member) == null ? null : constant(map.get(member));
        for (ConditionOperand other : value == null ? Set.<ConditionOperand>of() : group) {
          TableDefinition target = other.getColumn().getTable();
          // For example, with a.Id = b.ParentId and a.Id = 'x', b's request gets ParentId = 'x';
          // under LEFT JOIN only a later table receives such a value.
          if (other != member && (!outer || target.getIndex() > member.getColumn().getTable().getIndex())) {
            pushed.get(target).add(new ComparisonFilter(new ColumnReference(target.getName(), other.getColumn().getName()), ComparisonOperator.EQUAL,
                new ValueLiteral(value)));
          }
        }
      }
    }

    List<Row> rows = new ArrayList<>();
    for (TableDefinition table : tables) {
      // The first table is read in full mode; each later one in immediate mode, with its own and
      // the propagated conditions.
      DriveQueryCollector request = collect(statement, table, context, and(pushed.get(table)),
          table.getIndex() == 0 ? DriveQueryCollector.FetchMode.Full : DriveQueryCollector.FetchMode.Immediate);
      // A request in full mode is read whole, and its rows are added as joined rows; for the first
      // table, these start the join.
      if (request.isFullMode()) {
        for (RowData data : read(request)) {
          rows.add(new Row(data));
        }
        continue;
      }
      // The ON equalities of a column of this table with a column of a table before it are the join's keys.
      ConditionMap keys = null;
      List<ColumnSlot> masterKeys = new ArrayList<>();
      List<ColumnReference> keyColumns = new ArrayList<>();
      boolean given = false;
      boolean oneAtATime = false;
      // Key equalities are searched for this table among all the equalities collected from the
      // ONs.
      for (ComparisonFilter equality : equalities) {
        ColumnSlot a = slot((ColumnReference) equality.getExpression(), tables);
        ColumnSlot b = slot((ColumnReference) equality.getValue(), tables);
        ColumnSlot mine = a.getTable() == table ? a : b.getTable() == table ? b : null;
        ColumnSlot other = mine == a ? b : a;
        // Only an equality of this table's own ON, with a column of an earlier table, becomes a
        // key.
        if (mine == null || other.getTable().getIndex() >= table.getIndex() || !conjuncts(table.getOn()).contains(equality)) {
          continue;
        }
        // The key column is set at level 0 for the key map built from this single equality.
        ConditionOperand column = new ConditionOperand(new ColumnSlot(table, mine.getColumnDefinition(), 0));
        ConditionSet set = new ConditionSet(column);
        ExpressionList term = new ExpressionList();
        term.add(new ConditionTerm(column, ComparisonOperator.EQUAL, new ConditionOperand(other)));
        set.add(term);
        ConditionMap one = new ConditionMap(column, set, context);
        keys = keys == null ? one : keys.intersect(one, PropagationMode.ValuePropagation, options);
        // masterKeys holds the earlier tables' columns, and keyColumns holds this table's matching
        // columns, at the same positions.
        masterKeys.add(other);
        keyColumns.add(new ColumnReference(table.getName(), mine.getName()));
        // given is set when the pushed conditions already fix a key column to a literal, so no key
        // lookup is needed.
        given |= pushed.get(table).stream().anyMatch(c -> c instanceof ComparisonFilter && ((ComparisonFilter) c).getOperator() == ComparisonOperator.EQUAL
            && ((ComparisonFilter) c).getValue() instanceof ValueLiteral && ((ComparisonFilter) c).getExpression() instanceof ColumnReference
            && ColumnUtils.sameName(((ColumnReference) ((ComparisonFilter) c).getExpression()).getColumnName(), mine.getName()));
        // A key that is a path parameter cannot be sent as a list and is asked one value at a
        // time.
        oneAtATime |= StringUtils.toBoolean(mine.getColumnDefinition().getProperty("other:ispathparameter"), false);
      }
      QueryNode right;
      // Without keys, or with a key value already given, the table is read once and the joined
      // rows are matched afterwards.
      if (keys == null || given) {
        List<Row> all = new ArrayList<>();
        for (RowData data : read(request)) {
          all.add(new Row(data));
        }
        right = new QueryNode(all);
      } else {
        KeyCondition in = new KeyCondition(new ComparisonFilter(keyColumns.get(0), ComparisonOperator.IN, null), null, null, false);
        // Several key columns, or a path-parameter key, send one request for each key set
        // (PARAMETERS); a single ordinary key is sent as one IN list.
        FilterCursor.QueryType type = oneAtATime || keyColumns.size() > 1 ? FilterCursor.QueryType.PARAMETERS : FilterCursor.QueryType.IN_LIST;
        // The cursor reads this table's rows for the master keys of the rows joined so far.
        right = new InListCursor(new QuerySource(request, keyColumns), table.getTableName(), in, false, null, context, type, 0)
            .open(new ResultTable(rows, masterKeys, 0));
      }
      // The rows joined so far are the left side and this table's rows the right; with keys, a
      // merge join on masterKeys, otherwise a plain join.
      CursorContext step = new CursorContext(new DriveCursor(new QueryNode(rows)), right, table, tables);
      JoinCursor cursor = keys == null ? new JoinCursor(step) : new MergeJoinCursor(masterKeys, step);
      if (keys != null) {
        ((MergeJoinCursor) cursor).initMasterKeys(keys, table.getIndex());
      }
      // The joined rows become the left side for the next table.
      rows = cursor.rows();
    }
    return rows;
  }

  /** The value the conditions of a column give it, when an equality does in every alternative alike. */
  private static String constant(ConditionSet set) {
    // e.g. alternatives x = 'a' and x = 'a' give 'a'; x = 'a' and x = 'b' give null, as does any
    // alternative with no constant equality or an empty set.
    String value = null;
    for (ExpressionList alternative : set) {
      String found = null;
      for (ConditionTerm term : alternative) {
        if (term.getOperator() == ComparisonOperator.EQUAL && term.getOperand().isConstant() && !term.getOperand().getColumn().isNull()) {
          found = term.getOperand().getColumn().getValue().toString();
        }
      }
      if (found == null || value != null && !value.equals(found)) {
        return null;
      }
      value = found;
    }
    return value;
  }

  /** The conditions an AND tree holds. */
  private static List<FilterNode> conjuncts(FilterNode filter) {
    // For example, (a AND (b AND c)) gives [a, b, c]; an OR or a NOT stays one item, and null
    // gives an empty list.
    List<FilterNode> conditions = new ArrayList<>();
    if (filter instanceof ParentFilter) {
      conditions.addAll(conjuncts(((ParentFilter) filter).getInner()));
    } else if (filter instanceof CompositeFilter && ((CompositeFilter) filter).getOperator() == LogicalOperator.And) {
      conditions.addAll(conjuncts(((CompositeFilter) filter).getLeft()));
      conditions.addAll(conjuncts(((CompositeFilter) filter).getRight()));
    } else if (filter != null) {
      conditions.add(filter);
    }
    return conditions;
  }

  /**
   * The conditions are chained left-deep with AND; an empty list gives null, meaning no condition.
   */
  private static FilterNode and(List<FilterNode> conditions) {
    FilterNode all = null;
    for (FilterNode condition : conditions) {
      all = all == null ? condition : new CompositeFilter(all, LogicalOperator.And, condition);
    }
    return all;
  }

  /** The one table whose columns a condition names; null when it names none or several. */
  private static TableDefinition onlyTable(FilterNode condition, List<TableDefinition> tables) throws DefinitionException {
    // Every column must resolve (slot throws otherwise); a condition that names no column gives
    // null.
    List<ColumnReference> named = new ArrayList<>();
    references(condition, named);
    Set<TableDefinition> owners = new HashSet<>();
    for (ColumnReference reference : named) {
      owners.add(slot(reference, tables).getTable());
    }
    return owners.size() == 1 ? owners.iterator().next() : null;
  }

  /**
   * Reads a table's request page by page through DriveConnector, then evaluates on the rows the
   * conditions the request could not take.
   */
  private static List<RowData> fetch(QueryRequest request) throws DefinitionException {
    QueryOptions options = request.getContext().getOptions();
    Operation script = Operation.forName(request.getTableName(), false);
    // RowWriter collects the response elements as rows of the script's columns, together with the
    // next page token.
    RowWriter rows = new RowWriter(script);
    ResultContext context = new ResultContext(options, rows);
    QueryContext query = new QueryContext(request, options, request.getContext().getConnection());
    DriveQueryBuilder plan = QueryParams.buildRequest(options, query, context);
    // isComplete tells whether the request itself takes the whole filter, so its rows need no
    // check here.
    plan.build();
    boolean complete = plan.isComplete();
    // File tables leave out trashed items unless the filter names Trashed itself.
    Set<String> filtered = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    List<ColumnReference> named = new ArrayList<>();
    references(request.getFilter(), named);
    named.forEach(reference -> filtered.add(reference.getColumnName()));
    if (FileEntities.isFileEntity(script.getTitle()) && !filtered.contains("Trashed")) {
      rows.addFilter(new NotTrashedFilter());
    }
    DriveConnector connector = new DriveConnector();
    try {
      // Pages are requested until no next page token is left. When the request is complete and has
      // a positive limit, reading stops once that many rows have arrived, e.g. limit 10 stops
      // after the page that reaches 10.
      do {
        connector.sendRequest(options, query, context);
        context.setPageToken(rows.takeNextPageToken());
      } while (context.getPageToken() != null && !(complete && request.getLimit() > 0 && rows.getRows().size() >= request.getLimit()));
    } catch (HttpRequest.HttpError e) {
      // A lookup by id of an item that does not exist finds no rows.
      if (e.status != 404 || !plan.getIdLookup()) {
        throw e;
      }
    }
    List<RowData> data = new ArrayList<>();
    for (RowData row : rows.getRows()) {
      // Rows of a complete request pass as they are; otherwise the whole filter is evaluated on
      // each one.
      if (complete || request.getFilter() == null || Boolean.TRUE.equals(evaluate(request.getFilter(), new Row(row), request.getTables()))) {
        data.add(row);
      }
    }
    return data;
  }

  /** Adds the columns an expression or a condition names, in the functions' arguments and windows too. */
  private static void references(Object node, List<ColumnReference> names) {
    // Literals and other nodes add nothing; the columns of OVER items are added as well.
    if (node instanceof ColumnReference) {
      names.add((ColumnReference) node);
    } else if (node instanceof CompositeFilter) {
      references(((CompositeFilter) node).getLeft(), names);
      references(((CompositeFilter) node).getRight(), names);
    } else if (node instanceof NotFilter) {
      references(((NotFilter) node).getOperand(), names);
    } else if (node instanceof ParentFilter) {
      references(((ParentFilter) node).getInner(), names);
    } else if (node instanceof ComparisonFilter) {
      references(((ComparisonFilter) node).getExpression(), names);
      references(((ComparisonFilter) node).getValue(), names);
    } else if (node instanceof FunctionCall) {
      for (Object argument : ((FunctionCall) node).getArguments()) {
        references(argument, names);
      }
      for (OrderByItem item : ((FunctionCall) node).getOver() == null ? List.<OrderByItem>of() : ((FunctionCall) node).getOver()) {
        names.add(item.getReference());
      }
    }
  }

  /**
   * The column a reference names, at its table's level: of the table its qualifier names, else of
   * the one table that has it.
   */
  static ColumnSlot slot(ColumnReference reference, List<TableDefinition> tables) throws DefinitionException {
    // A qualified reference matches the table by name. An unqualified one matches the only table,
    // or any table with that column; a second match is ambiguous, and no match falls back to the
    // first table.
    TableDefinition found = null;
    for (TableDefinition table : tables) {
      if (reference.getTableName() != null ? ColumnUtils.sameName(reference.getTableName(), table.getName())
          : tables.size() == 1 || table.getColumns().findColumn(reference.getColumnName(), null) != null) {
        if (found != null) {
          throw ErrorFactory.create("The column name '{0}' is ambiguous.", reference.getColumnName());
        }
        found = table;
      }
    }
    if (found == null && reference.getTableName() != null) {
      throw ErrorFactory.create("The table '{0}' is not in the statement.", reference.getTableName());
    }
    TableDefinition table = found == null ? tables.get(0) : found;
    return new ColumnSlot(table, table.getColumns().getColumnByName(reference.getColumnName()), table.getIndex());
  }

  private static ScalarFunction function(FunctionCall call) throws DefinitionException {
    // Unknown names are rejected with the SQL error, not returned as null.
    ScalarFunction function = ScalarFunction.forName(call.getName());
    if (function == null) {
      throw ErrorFactory.create("The function '{0}' is not supported.", call.getName());
    }
    return function;
  }

  /** The value of a column, a literal or a function call in a row. */
  private static Object valueOf(Object expression, Row row, List<TableDefinition> tables, QueryOptions options) throws DefinitionException {
    // Columns, literals and function calls are evaluated recursively; arguments are computed
    // before the call.
    if (expression instanceof ColumnReference) {
      return slot((ColumnReference) expression, tables).evaluate(row);
    }
    if (expression instanceof ValueLiteral) {
      return ((ValueLiteral) expression).getValue();
    }
    FunctionCall call = (FunctionCall) expression;
    ScalarFunction function = function(call);
    Object[] args = new Object[call.getArguments().size()];
    for (int i = 0; i < args.length; i++) {
      args[i] = valueOf(call.getArguments().get(i), row, tables, options);
    }
    Object first = call.getArguments().isEmpty() ? null : call.getArguments().get(0);
    // A function typed by its first argument is told that argument's column, when it is a column.
    ColumnInfo target = function.getType() == ScalarFunction.FIRST_ARGUMENT_TYPE && first instanceof ColumnReference
        ? ColumnInfo.of(slot((ColumnReference) first, tables).getColumnDefinition()) : null;
    try {
      return function.evaluate(new EvalContext(options, target), args);
    } catch (Exception e) {
      throw ErrorFactory.wrap(e);
    }
  }

  /** A column's value in a row, typed by the column's SQL type. */
  static Object value(RowData row, ColumnDefinition column) {
    // Text that does not parse as the column's type is returned unchanged, e.g. 'abc' in an
    // INTEGER column stays 'abc'.
    String text = row.get(column.getName());
    if (text == null) {
      return null;
    }

    try {
      switch (column.getDataType()) {
        case Types.BOOLEAN: return Boolean.valueOf(text);
        case Types.INTEGER: return Integer.valueOf(text);
        case Types.BIGINT: return Long.valueOf(text);
        case Types.DOUBLE: return Double.valueOf(text);
        case Types.DECIMAL: return new BigDecimal(text);
        // Timestamps are parsed by DateTimeValue and kept as milliseconds.
        case Types.TIMESTAMP: return new Timestamp(DateTimeValue.parse(text).getTime());
        default: return text;
      }
    } catch (NumberFormatException | DefinitionException e) {
      return text;
    }
  }

  /** Orders values: nulls first, text without regard to case, numbers and times by their value. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  static int compareValues(Object a, Object b) {
    if (a == null || b == null) {
      // null sorts before any value, and two nulls are equal.
      return a == null ? (b == null ? 0 : -1) : 1;
    }
    if (a instanceof String && b instanceof String) {
      return ((String) a).compareToIgnoreCase((String) b);
    }
    // Numbers of different classes compare by decimal value, e.g. Integer 2 against Long 10 gives
    // a negative result.
    if (a instanceof Number && b instanceof Number && a.getClass() != b.getClass()) {
      return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
    }
    if (a instanceof java.util.Date && b instanceof java.util.Date) {
      return Long.compare(((java.util.Date) a).getTime(), ((java.util.Date) b).getTime());
    }
    // Values of the same class compare naturally; different classes compare as text, so Integer 5
    // against String "10" sorts after it.
    return a.getClass() == b.getClass() ? ((Comparable) a).compareTo(b) : a.toString().compareTo(b.toString());
  }

  /** The literal as a value of the column's type. */
  static Object typed(String literal, ColumnDefinition column) {
    // A one-column row is built so the literal goes through the same parsing as a row value.
    RowData row = new RowData();
    row.set(column.getName(), literal);
    return value(row, column);
  }

  /** The literal as a value of the type of a value a function gave. */
  private static Object typedLike(String literal, Object like) {
    // The type comes from the Java class of the other side, VARCHAR for any other class; a literal
    // that cannot be converted stays text.
    int type = like instanceof Integer ? Types.INTEGER : like instanceof Long ? Types.BIGINT : like instanceof Double ? Types.DOUBLE
        : like instanceof Boolean ? Types.BOOLEAN : like instanceof Timestamp ? Types.TIMESTAMP : like instanceof java.sql.Date ? Types.DATE : Types.VARCHAR;
    try {
      return ValueConverter.convert(literal, type, 0, null);
    } catch (DefinitionException e) {
      return literal;
    }
  }

  /** SQL's three-valued truth of a condition on a row: TRUE, FALSE or null (unknown). */
  static Boolean evaluate(FilterNode filter, Row row, List<TableDefinition> tables) throws DefinitionException {
    // Both sides are always evaluated, since either may be unknown.
    if (filter instanceof CompositeFilter) {
      CompositeFilter composite = (CompositeFilter) filter;
      Boolean left = evaluate(composite.getLeft(), row, tables);
      Boolean right = evaluate(composite.getRight(), row, tables);
      if (composite.getOperator() == LogicalOperator.And) {
        // AND: FALSE if either side is FALSE, else unknown if either is; e.g. FALSE AND null is
        // FALSE, and TRUE AND null is null.
        return Boolean.FALSE.equals(left) || Boolean.FALSE.equals(right) ? Boolean.FALSE : left == null || right == null ? null : Boolean.TRUE;
      }
      // OR: TRUE if either side is TRUE, else unknown if either is; e.g. TRUE OR null is TRUE, and
      // FALSE OR null is null.
      return Boolean.TRUE.equals(left) || Boolean.TRUE.equals(right) ? Boolean.TRUE : left == null || right == null ? null : Boolean.FALSE;
    }
    if (filter instanceof NotFilter) {
      Boolean inner = evaluate(((NotFilter) filter).getOperand(), row, tables);
      // NOT of unknown stays unknown.
      return inner == null ? null : !inner;
    }
    if (filter instanceof ParentFilter) {
      return evaluate(((ParentFilter) filter).getInner(), row, tables);
    }
    ComparisonFilter comparison = (ComparisonFilter) filter;
    Object left;
    ColumnDefinition column = null;
    if (comparison.getExpression() instanceof FunctionCall) {
      FunctionCall call = (FunctionCall) comparison.getExpression();
      // CONTAINS(column, 'text') is a case-insensitive substring test, unknown when either side is
      // null.
      if (call.getName().equalsIgnoreCase("CONTAINS") && call.getArguments().size() == 2
          && call.getArguments().get(0) instanceof ColumnReference && call.getArguments().get(1) instanceof ValueLiteral) {
        Object text = valueOf(call.getArguments().get(0), row, tables, null);
        String part = ((ValueLiteral) call.getArguments().get(1)).getValue();
        return text == null || part == null ? null : text.toString().toLowerCase().contains(part.toLowerCase());
      }
      // Any other function is computed with no options and then compared like a column.
      left = valueOf(call, row, tables, null);
    } else {
      ColumnSlot slot = slot((ColumnReference) comparison.getExpression(), tables);
      column = slot.getColumnDefinition();
      // The check applies only when such a column is compared with something that is not a column.
      if ((StringUtils.toBoolean(column.getProperty("other:mirror"), false) || StringUtils.toBoolean(column.getProperty("IsPseudoColumn"), false))
          && !(comparison.getValue() instanceof ColumnReference)) {
        // Mirror and pseudo columns are inputs of the request, not values of its rows; a join
        // compares the values its rows were read with.
        return Boolean.TRUE;
      }
      left = slot.evaluate(row);
    }
    switch (comparison.getOperator()) {
      // IS NULL and IS NOT NULL decide without looking at the right side.
      case IS_NULL: return left == null;
      case IS_NOT_NULL: return left != null;
      default:
    }
    Object right = comparison.getValue();
    if (right instanceof ColumnReference || right instanceof FunctionCall) {
      right = valueOf(right, row, tables, null);
    } else if (right instanceof ValueLiteral) {
      String literal = ((ValueLiteral) right).getValue();
      // A literal is typed by the column on the left, or, after a function, like the function's
      // value.
      right = literal == null ? null : column != null ? typed(literal, column) : typedLike(literal, left);
    }
    if (comparison.getOperator() == ComparisonOperator.IN || comparison.getOperator() == ComparisonOperator.NOT_IN) {
      // IN with a null left side is unknown; the right side is a list of literals, each typed like
      // the left.
      if (left == null) {
        return null;
      }
      boolean found = false;
      for (Object literal : (List<?>) right) {
        String text = ((ValueLiteral) literal).getValue();
        found |= compareValues(left, column != null ? typed(text, column) : typedLike(text, left)) == 0;
      }
      return found == (comparison.getOperator() == ComparisonOperator.IN);
    }
    // Any other comparison with a null side is unknown.
    if (left == null || right == null) {
      return null;
    }
    int cmp = compareValues(left, right);
    switch (comparison.getOperator()) {
      case EQUAL: case IS: return cmp == 0;
      case NOT_EQUAL: case IS_NOT: return cmp != 0;
      case SMALLER: return cmp < 0;
      case SMALLER_EQUAL: return cmp <= 0;
      case BIGGER: return cmp > 0;
      case BIGGER_EQUAL: return cmp >= 0;
      case LIKE: case NOT_LIKE:
        // LIKE patterns are matched by StringUtils.matchesPattern, and NOT LIKE negates that
        // match.
        return StringUtils.matchesPattern(left.toString(), right.toString()) == (comparison.getOperator() == ComparisonOperator.LIKE);
      // The CONTAINS operator ignores case, as the CONTAINS function above does.
      case CONTAINS: return left.toString().toLowerCase().contains(right.toString().toLowerCase());
      default: throw ErrorFactory.create("The operator '{0}' is not supported.", ComparisonFilter.operatorText(comparison.getOperator()));
    }
  }
}
