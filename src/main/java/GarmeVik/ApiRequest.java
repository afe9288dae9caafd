package GarmeVik;

import java.util.ArrayList;
import java.util.List;
import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.BooleanValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsBooleanExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ParenthesedExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectItem;

/**
 * A statement read from its SQL text (by JSqlParser) into the driver's own classes: its table, the
 * columns it selects (empty for *), its WHERE tree, ORDER BY and LIMIT.
 */
public class ApiRequest implements PagedRequest {
  private final OperationType operation;
  private final String tableName;
  private final List<Object> sources = new ArrayList<>();
  private final List<ColumnSelection> columns = new ArrayList<>();
  private final List<OrderByItem> orderBy = new ArrayList<>();
  private FilterNode filter;
  private int limit = -1;

  private ApiRequest(OperationType operation, String tableName) {
    this.operation = operation;
    this.tableName = tableName;
    sources.add(tableName);
  }

  /** Reads a statement; each ? takes the next of the parameter values (text, or null). */
  public static ApiRequest parse(String sql, List<String> parameters) throws DefinitionException {
    Statement statement;
    try {
      statement = CCJSqlParserUtil.parse(sql, parser -> parser.withSquareBracketQuotation(true));
    } catch (JSQLParserException e) {
      String reason = e.getCause() == null ? e.getMessage() : e.getCause().getMessage();
      throw new DefinitionException("Malformed SQL statement: " + reason.split("\n")[0], 0, e);
    }
    if (!(statement instanceof PlainSelect) || !(((PlainSelect) statement).getFromItem() instanceof Table)) {
      throw ErrorFactory.create("The SQL statement '{0}' is not supported.", sql);
    }
    PlainSelect select = (PlainSelect) statement;
    ApiRequest request = new ApiRequest(OperationType.SELECT, unquote(((Table) select.getFromItem()).getName()));
    for (SelectItem<?> item : select.getSelectItems()) {
      if (item.getExpression() instanceof AllColumns) {
        continue;
      }
      if (!(item.getExpression() instanceof Column)) {
        throw ErrorFactory.create("Only columns can be selected: {0}", item.toString());
      }
      String name = unquote(((Column) item.getExpression()).getColumnName());
      request.columns.add(new ColumnSelection(name, item.getAlias() == null ? null : unquote(item.getAlias().getName())));
    }
    if (select.getWhere() != null) {
      request.filter = new Reader(parameters).filter(select.getWhere());
    }
    if (select.getOrderByElements() != null) {
      for (OrderByElement element : select.getOrderByElements()) {
        if (!(element.getExpression() instanceof Column)) {
          throw ErrorFactory.create("Only columns can be ordered by: {0}", element.toString());
        }
        request.orderBy.add(new OrderByItem(unquote(((Column) element.getExpression()).getColumnName()),
            element.isAsc() ? SortDirection.Asc : SortDirection.Desc));
      }
    }
    Expression rows = select.getLimit() != null ? select.getLimit().getRowCount()
        : select.getTop() != null ? select.getTop().getExpression() : null;
    if (rows != null) {
      request.limit = Integer.parseInt(new Reader(parameters).literal(rows).getValue());
    }
    return request;
  }

  static String unquote(String name) {
    return name.replaceAll("^[\\[\"`](.*)[\\]\"`]$", "$1");
  }

  /** Turns JSqlParser expressions into the driver's filter classes. */
  private static final class Reader {
    private final List<String> parameters;

    Reader(List<String> parameters) {
      this.parameters = parameters;
    }

    FilterNode filter(Expression e) throws DefinitionException {
      if (e instanceof AndExpression || e instanceof OrExpression) {
        BinaryExpression b = (BinaryExpression) e;
        return new CompositeFilter(filter(b.getLeftExpression()),
            e instanceof AndExpression ? LogicalOperator.And : LogicalOperator.Or, filter(b.getRightExpression()));
      }
      if (e instanceof NotExpression) {
        Expression inner = ((NotExpression) e).getExpression();
        boolean grouped = inner instanceof Parenthesis || inner instanceof ParenthesedExpressionList;
        return new NotFilter(grouped ? new ParentFilter(filter(inner)) : filter(inner));
      }
      if (e instanceof Parenthesis) {
        return filter(((Parenthesis) e).getExpression());
      }
      if (e instanceof ParenthesedExpressionList && ((ParenthesedExpressionList<?>) e).size() == 1) {
        return filter((Expression) ((ParenthesedExpressionList<?>) e).get(0));
      }
      if (e instanceof Function) {
        return new ComparisonFilter(operand(e), ComparisonOperator.IS, new ValueLiteral("true"));
      }
      if (e instanceof IsNullExpression) {
        IsNullExpression n = (IsNullExpression) e;
        return new ComparisonFilter(operand(n.getLeftExpression()), n.isNot() ? ComparisonOperator.IS_NOT_NULL : ComparisonOperator.IS_NULL, null);
      }
      if (e instanceof IsBooleanExpression) {
        IsBooleanExpression n = (IsBooleanExpression) e;
        return new ComparisonFilter(operand(n.getLeftExpression()), n.isNot() ? ComparisonOperator.NOT_EQUAL : ComparisonOperator.EQUAL,
            new ValueLiteral(String.valueOf(n.isTrue())));
      }
      if (e instanceof InExpression) {
        InExpression in = (InExpression) e;
        List<ValueLiteral> values = new ArrayList<>();
        if (!(in.getRightExpression() instanceof ExpressionList)) {
          throw ErrorFactory.create("IN takes a list of values: {0}", e.toString());
        }
        for (Object value : (ExpressionList<?>) in.getRightExpression()) {
          values.add(literal((Expression) value));
        }
        return new ComparisonFilter(operand(in.getLeftExpression()), in.isNot() ? ComparisonOperator.NOT_IN : ComparisonOperator.IN, values);
      }
      if (e instanceof LikeExpression) {
        LikeExpression like = (LikeExpression) e;
        return new ComparisonFilter(operand(like.getLeftExpression()), like.isNot() ? ComparisonOperator.NOT_LIKE : ComparisonOperator.LIKE,
            literal(like.getRightExpression()));
      }
      ComparisonOperator op = e instanceof EqualsTo ? ComparisonOperator.EQUAL : e instanceof NotEqualsTo ? ComparisonOperator.NOT_EQUAL
          : e instanceof GreaterThan ? ComparisonOperator.BIGGER : e instanceof GreaterThanEquals ? ComparisonOperator.BIGGER_EQUAL
          : e instanceof MinorThan ? ComparisonOperator.SMALLER : e instanceof MinorThanEquals ? ComparisonOperator.SMALLER_EQUAL : null;
      if (op == null) {
        throw ErrorFactory.create("The condition '{0}' is not supported.", e.toString());
      }
      BinaryExpression b = (BinaryExpression) e;
      if (b.getLeftExpression() instanceof Column || b.getLeftExpression() instanceof Function) {
        return new ComparisonFilter(operand(b.getLeftExpression()), op, value(b.getRightExpression()));
      }
      return new ComparisonFilter(operand(b.getRightExpression()), mirror(op), value(b.getLeftExpression()));
    }

    private static ComparisonOperator mirror(ComparisonOperator op) {
      switch (op) {
        case BIGGER: return ComparisonOperator.SMALLER;
        case BIGGER_EQUAL: return ComparisonOperator.SMALLER_EQUAL;
        case SMALLER: return ComparisonOperator.BIGGER;
        case SMALLER_EQUAL: return ComparisonOperator.BIGGER_EQUAL;
        default: return op;
      }
    }

    private Object value(Expression e) throws DefinitionException {
      return e instanceof Column ? new ColumnReference(unquote(((Column) e).getColumnName())) : literal(e);
    }

    Object operand(Expression e) throws DefinitionException {
      if (e instanceof Column) {
        return new ColumnReference(unquote(((Column) e).getColumnName()));
      }
      if (e instanceof Function) {
        Function f = (Function) e;
        List<Object> arguments = new ArrayList<>();
        if (f.getParameters() != null) {
          for (Object argument : f.getParameters()) {
            arguments.add(argument instanceof Column || argument instanceof Function ? operand((Expression) argument) : literal((Expression) argument));
          }
        }
        return new FunctionCall(f.getName(), arguments);
      }
      throw ErrorFactory.create("A column is expected: {0}", e.toString());
    }

    ValueLiteral literal(Expression e) throws DefinitionException {
      if (e instanceof StringValue) {
        return new ValueLiteral(((StringValue) e).getValue().replace("''", "'"));
      }
      if (e instanceof LongValue || e instanceof DoubleValue) {
        return new ValueLiteral(e.toString());
      }
      if (e instanceof SignedExpression && ((SignedExpression) e).getSign() == '-') {
        return new ValueLiteral("-" + literal(((SignedExpression) e).getExpression()).getValue());
      }
      if (e instanceof NullValue) {
        return new ValueLiteral(null);
      }
      if (e instanceof JdbcParameter) {
        int index = ((JdbcParameter) e).getIndex() - 1;
        if (index >= parameters.size()) {
          throw ErrorFactory.create("No value was given for parameter {0}.", index + 1);
        }
        return new ValueLiteral(parameters.get(index));
      }
      if (e instanceof BooleanValue) {
        return new ValueLiteral(String.valueOf(((BooleanValue) e).getValue()));
      }
      throw ErrorFactory.create("A value is expected: {0}", e.toString());
    }
  }

  public OperationType getOperation() {
    return operation;
  }

  public String getTableName() {
    return tableName;
  }

  public List<Object> getSources() {
    return sources;
  }

  /** The selected columns; empty for SELECT *. */
  public List<ColumnSelection> getColumns() {
    return columns;
  }

  public FilterNode getFilter() {
    return filter;
  }

  public List<OrderByItem> getOrderBy() {
    return orderBy;
  }

  @Override
  public int getLimit() {
    return limit;
  }
}
