package GarmeVik;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Runs a SELECT on one table: builds the table's Drive request (QueryParams, DriveQueryBuilder),
 * sends it page by page through DriveConnector, then evaluates on the fetched rows what the
 * request could not take (WHERE), and applies ORDER BY and LIMIT.
 */
public final class QueryRunner {
  private QueryRunner() {}

  /** The rows of a query, as the response elements gave them. */
  public static List<RowData> executeQuery(String sql, QueryOptions options) throws DefinitionException {
    return run(ApiRequest.parse(sql, List.of()), options).data;
  }

  /** A query's columns and rows. */
  public static final class Result implements ResultSource {
    public final List<ColumnDefinition> columns = new ArrayList<>();
    public final List<String> labels = new ArrayList<>();
    public final List<Object[]> rows = new ArrayList<>();
    final List<RowData> data = new ArrayList<>();
  }

  public static Result run(ApiRequest statement, QueryOptions options) throws DefinitionException {
    Operation script = Operation.forName(statement.getTableName(), false);
    if (!script.allows("GET")) {
      throw ErrorFactory.create("The table '{0}' cannot be read.", script.getTitle());
    }
    ConnectionInfo schema = script.getColumns();
    Result result = new Result();
    if (statement.getColumns().isEmpty()) {
      for (ColumnDefinition column : schema.getColumns()) {
        if (!column.isHidden() && !StringUtils.toBoolean(column.getProperty("IsPseudoColumn"), false)) {
          result.columns.add(column);
          result.labels.add(column.getName());
        }
      }
    } else {
      for (ColumnSelection selection : statement.getColumns()) {
        result.columns.add(schema.getColumnByName(selection.getColumnName()));
        result.labels.add(selection.getAlias());
      }
    }
    for (OrderByItem item : statement.getOrderBy()) {
      schema.getColumnByName(item.getColumn());
    }
    Set<String> filtered = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    collectColumns(statement.getFilter(), filtered);
    for (String name : filtered) {
      schema.getColumnByName(name);
    }
    if (!statement.getColumns().isEmpty()) {
      // What is evaluated or ordered here must be fetched too.
      for (ColumnDefinition column : schema.getColumns()) {
        if (filtered.contains(column.getName()) || statement.getOrderBy().stream().anyMatch(o -> o.getColumn().equalsIgnoreCase(column.getName()))) {
          statement.getColumns().add(new ColumnSelection(column.getName(), null));
        }
      }
    }

    RowWriter rows = new RowWriter(script);
    ResultContext context = new ResultContext(options, rows);
    QueryContext query = new QueryContext(statement);
    DriveQueryBuilder plan = QueryParams.buildRequest(options, query, context);
    plan.build();
    boolean complete = plan.isComplete();
    if (FileEntities.isFileEntity(script.getTitle()) && !filtered.contains("Trashed")) {
      rows.addFilter(new NotTrashedFilter());
    }
    DriveConnector connector = new DriveConnector();
    try {
      do {
        connector.sendRequest(options, query, context);
        context.setPageToken(rows.takeNextPageToken());
      } while (context.getPageToken() != null && !(complete && statement.getLimit() > 0 && rows.getRows().size() >= statement.getLimit()));
    } catch (HttpRequest.HttpError e) {
      // A lookup by id of an item that does not exist finds no rows.
      if (e.status != 404 || !plan.getIdLookup()) {
        throw e;
      }
    }

    for (RowData row : rows.getRows()) {
      if (complete || statement.getFilter() == null || Boolean.TRUE.equals(evaluate(statement.getFilter(), row, schema))) {
        result.data.add(row);
      }
    }
    Comparator<RowData> order = (a, b) -> 0;
    for (OrderByItem item : statement.getOrderBy()) {
      ColumnDefinition column = schema.getColumnByName(item.getColumn());
      Comparator<RowData> one = (a, b) -> compareValues(value(a, column), value(b, column));
      order = order.thenComparing(item.getDirection() == SortDirection.Desc ? one.reversed() : one);
    }
    result.data.sort(order);
    if (statement.getLimit() >= 0 && result.data.size() > statement.getLimit()) {
      result.data.subList(statement.getLimit(), result.data.size()).clear();
    }
    // Object columns (xs:type="object") are read as the response gave them, as JSON text.
    RowAdapter[] adapters = new RowAdapter[result.columns.size()];
    for (int i = 0; i < adapters.length; i++) {
      ColumnDefinition column = result.columns.get(i);
      adapters[i] = "object".equalsIgnoreCase(column.getProperty("xs:type")) ? new ObjectResultAdapter(result, column, query) : null;
    }
    for (RowData row : result.data) {
      Object[] values = new Object[result.columns.size()];
      for (int i = 0; i < values.length; i++) {
        values[i] = adapters[i] != null ? adapters[i].getValue(row) : value(row, result.columns.get(i));
      }
      result.rows.add(values);
    }
    return result;
  }

  /** Adds the names of the columns a condition refers to. */
  private static void collectColumns(Object node, Set<String> names) {
    if (node instanceof ColumnReference) {
      names.add(((ColumnReference) node).getColumnName());
    } else if (node instanceof CompositeFilter) {
      collectColumns(((CompositeFilter) node).getLeft(), names);
      collectColumns(((CompositeFilter) node).getRight(), names);
    } else if (node instanceof NotFilter) {
      collectColumns(((NotFilter) node).getOperand(), names);
    } else if (node instanceof ParentFilter) {
      collectColumns(((ParentFilter) node).getInner(), names);
    } else if (node instanceof ComparisonFilter) {
      collectColumns(((ComparisonFilter) node).getExpression(), names);
      collectColumns(((ComparisonFilter) node).getValue(), names);
    } else if (node instanceof FunctionCall) {
      for (Object argument : ((FunctionCall) node).getArguments()) {
        collectColumns(argument, names);
      }
    }
  }

  /** A column's value in a row, typed by the column's SQL type. */
  static Object value(RowData row, ColumnDefinition column) {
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
        case Types.TIMESTAMP: return new Timestamp(QuoteEscaper.parse(text).getTime());
        default: return text;
      }
    } catch (NumberFormatException | DefinitionException e) {
      return text;
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static int compareValues(Object a, Object b) {
    if (a == null || b == null) {
      return a == null ? (b == null ? 0 : -1) : 1;
    }
    if (a instanceof String && b instanceof String) {
      return ((String) a).compareToIgnoreCase((String) b);
    }
    return a.getClass() == b.getClass() ? ((Comparable) a).compareTo(b) : a.toString().compareTo(b.toString());
  }

  /** The literal as a value of the column's type. */
  private static Object typed(String literal, ColumnDefinition column) {
    RowData row = new RowData();
    row.set(column.getName(), literal);
    return value(row, column);
  }

  /** SQL's three-valued truth of a condition on a row: TRUE, FALSE or null (unknown). */
  static Boolean evaluate(FilterNode filter, RowData row, ConnectionInfo schema) throws DefinitionException {
    if (filter instanceof CompositeFilter) {
      CompositeFilter composite = (CompositeFilter) filter;
      Boolean left = evaluate(composite.getLeft(), row, schema);
      Boolean right = evaluate(composite.getRight(), row, schema);
      if (composite.getOperator() == LogicalOperator.And) {
        return Boolean.FALSE.equals(left) || Boolean.FALSE.equals(right) ? Boolean.FALSE : left == null || right == null ? null : Boolean.TRUE;
      }
      return Boolean.TRUE.equals(left) || Boolean.TRUE.equals(right) ? Boolean.TRUE : left == null || right == null ? null : Boolean.FALSE;
    }
    if (filter instanceof NotFilter) {
      Boolean inner = evaluate(((NotFilter) filter).getOperand(), row, schema);
      return inner == null ? null : !inner;
    }
    if (filter instanceof ParentFilter) {
      return evaluate(((ParentFilter) filter).getInner(), row, schema);
    }
    ComparisonFilter comparison = (ComparisonFilter) filter;
    if (comparison.getExpression() instanceof FunctionCall) {
      FunctionCall call = (FunctionCall) comparison.getExpression();
      if (call.getName().equalsIgnoreCase("CONTAINS") && call.getArguments().size() == 2
          && call.getArguments().get(0) instanceof ColumnReference && call.getArguments().get(1) instanceof ValueLiteral) {
        Object text = value(row, schema.getColumnByName(((ColumnReference) call.getArguments().get(0)).getColumnName()));
        String part = ((ValueLiteral) call.getArguments().get(1)).getValue();
        return text == null || part == null ? null : text.toString().toLowerCase().contains(part.toLowerCase());
      }
      throw ErrorFactory.create("The function '{0}' cannot be used in this condition.", call.getName());
    }
    ColumnDefinition column = schema.getColumnByName(((ColumnReference) comparison.getExpression()).getColumnName());
    if (StringUtils.toBoolean(column.getProperty("other:mirror"), false) || StringUtils.toBoolean(column.getProperty("IsPseudoColumn"), false)) {
      // Mirror and pseudo columns are inputs of the request, not values of its rows.
      return Boolean.TRUE;
    }
    Object left = value(row, column);
    switch (comparison.getOperator()) {
      case IS_NULL: return left == null;
      case IS_NOT_NULL: return left != null;
      default:
    }
    Object right = comparison.getValue();
    if (right instanceof ColumnReference) {
      right = value(row, schema.getColumnByName(((ColumnReference) right).getColumnName()));
    } else if (right instanceof ValueLiteral) {
      right = ((ValueLiteral) right).getValue() == null ? null : typed(((ValueLiteral) right).getValue(), column);
    }
    if (comparison.getOperator() == ComparisonOperator.IN || comparison.getOperator() == ComparisonOperator.NOT_IN) {
      if (left == null) {
        return null;
      }
      boolean found = false;
      for (Object literal : (List<?>) right) {
        found |= compareValues(left, typed(((ValueLiteral) literal).getValue(), column)) == 0;
      }
      return found == (comparison.getOperator() == ComparisonOperator.IN);
    }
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
        String regex = "(?is)" + Pattern.quote(right.toString()).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
        return left.toString().matches(regex) == (comparison.getOperator() == ComparisonOperator.LIKE);
      case CONTAINS: return left.toString().toLowerCase().contains(right.toString().toLowerCase());
      default: throw ErrorFactory.create("The operator '{0}' is not supported.", ComparisonFilter.operatorText(comparison.getOperator()));
    }
  }
}
