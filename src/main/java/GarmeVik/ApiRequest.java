/*
 * Reads SQL text with JSqlParser into the driver's request model: a SELECT over one table with
 * inner or LEFT joins, an INSERT of one row, an UPDATE, a DELETE, or a procedure call written as
 * EXEC, CALL or the JDBC {call ...} escape. parse hands the text to read, which picks call, write
 * or the SELECT path by statement type; each path builds a Reader over the parameter values, and
 * the Reader turns expressions into filters, column references, function calls and literals. toSql
 * writes a filter tree back as SQL with ? placeholders, and condition reads such text back. clone
 * copies the lists and map so a copy can be changed on its own.
 */
package GarmeVik;

import java.util.ArrayList;
import java.util.List;
import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.AnalyticExpression;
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
import net.sf.jsqlparser.expression.VariableAssignment;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.execute.Execute;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.update.UpdateSet;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectItem;

/**
 * A statement read from its SQL text (by JSqlParser) into the driver's own classes: its tables
 * (the FROM table, then each joined one), the items it selects (empty for *), its WHERE tree,
 * ORDER BY and LIMIT.
 */
public class ApiRequest implements PagedRequest, Cloneable {
  /**
   * Which of SELECT, INSERT, UPDATE, DELETE or EXECUTE was read.
   */
  protected OperationType operation;
  /**
   * The unquoted FROM or target table, or the procedure's name for EXECUTE.
   */
  protected String tableName;
  /**
   * TableDefinitions only: index 0 is the FROM or target table, and each join follows with its
   * position as its index; getTables casts this list.
   */
  protected List<Object> sources = new ArrayList<>();
  /**
   * One per select item, in order; a lone * leaves it empty, while * beside other items, or T.*,
   * is a ColumnReference named "*".
   */
  protected List<ColumnSelection> columns = new ArrayList<>();
  protected List<OrderByItem> orderBy = new ArrayList<>();
  /**
   * Null when the statement has no WHERE.
   */
  protected FilterNode filter;
  /**
   * -1 means neither LIMIT nor TOP was given.
   */
  protected int limit = -1;
  /** The SQL text it was read from. */
  protected String text;
  /** The values INSERT and UPDATE give, by column name (null for NULL); a call's inputs, by name. */
  protected java.util.LinkedHashMap<String, Object> values = new java.util.LinkedHashMap<>();

  protected ApiRequest(OperationType operation, String tableName) {
    this.operation = operation;
    this.tableName = tableName;
  }

  /** Reads a statement; each ? takes the next of the parameter values (text, or null). */
  public static ApiRequest parse(String sql, List<?> parameters) throws DefinitionException {
    // The text is stored only after reading succeeds, so a malformed statement throws before any
    // request exists.
    ApiRequest request = read(sql, parameters);
    request.text = sql;
    return request;
  }

  private static ApiRequest read(String sql, List<?> parameters) throws DefinitionException {
    // The JDBC escape {call Name(...)} is a CALL.
    java.util.regex.Matcher call = java.util.regex.Pattern.compile("(?is)^\\s*\\{\\s*call\\s+(.*?)\\s*}\\s*$").matcher(sql);
    // Rewritten this way, {call GetFile('x')} is read as "CALL GetFile('x')" and reaches the same
    // Execute branch as a written CALL.
    Statement statement = read(call.matches() ? "CALL " + call.group(1) : sql);
    if (statement instanceof Execute) {
      // Each branch makes its own Reader; a ? takes its value by the index JSqlParser gives it, so
      // numbering follows the statement text.
      return call((Execute) statement, new Reader(parameters));
    }
    if (statement instanceof Insert || statement instanceof Update || statement instanceof Delete) {
      return write(statement, new Reader(parameters));
    }
    // Anything other than a plain SELECT whose FROM is a table, such as a subquery in FROM, is
    // rejected here.
    if (!(statement instanceof PlainSelect) || !(((PlainSelect) statement).getFromItem() instanceof Table)) {
      throw ErrorFactory.create("The SQL statement '{0}' is not supported.", sql);
    }
    PlainSelect select = (PlainSelect) statement;
    Reader reader = new Reader(parameters);
    Table from = (Table) select.getFromItem();
    ApiRequest request = new ApiRequest(OperationType.SELECT, unquote(from.getName()));
    // The FROM table is source 0, an INNER source with no ON; alias falls back to the table name
    // when no alias is written.
    request.sources.add(new TableDefinition(alias(from), request.tableName, 0, JoinType.INNER, null,
        from.getSchemaName() == null ? null : unquote(from.getSchemaName())));
    if (select.getJoins() != null) {
      for (Join join : select.getJoins()) {
        // Only plain and LEFT joins of tables pass; RIGHT, FULL, CROSS and NATURAL joins are
        // rejected.
        if (!(join.getRightItem() instanceof Table) || join.isRight() || join.isFull() || join.isCross() || join.isNatural()) {
          throw ErrorFactory.create("The join '{0}' is not supported.", join.toString());
        }
        FilterNode on = null;
        // Several ON expressions are folded left to right with AND; with none, on stays null.
        for (Expression expression : join.getOnExpressions()) {
          on = on == null ? reader.filter(expression) : new CompositeFilter(on, LogicalOperator.And, reader.filter(expression));
        }
        Table table = (Table) join.getRightItem();
        // sources.size() is taken before the add, so the first join gets index 1, the second 2.
        request.sources.add(new TableDefinition(alias(table), unquote(table.getName()), request.sources.size(),
            join.isLeft() ? JoinType.LEFT : JoinType.INNER, on));
      }
    }
    for (SelectItem<?> item : select.getSelectItems()) {
      String label = item.getAlias() == null ? null : unquote(item.getAlias().getName());
      // A lone * is left out so that an empty columns list means every column.
      if (item.getExpression() instanceof AllColumns && select.getSelectItems().size() == 1) {
        continue;
      } else if (item.getExpression() instanceof AllTableColumns) {
        // T.* keeps its table name so only that table's columns are meant.
        request.columns.add(new ColumnSelection(new ColumnReference(unquote(((AllTableColumns) item.getExpression()).getTable().getName()), "*"), null));
      } else if (item.getExpression() instanceof AllColumns) {
        request.columns.add(new ColumnSelection(new ColumnReference(null, "*"), null));
      } else if (item.getExpression() instanceof AnalyticExpression) {
        // Analytic items become window FunctionCalls carrying their ORDER BY.
        request.columns.add(new ColumnSelection(reader.window((AnalyticExpression) item.getExpression()), label));
      } else {
        // Any other item must be a column or function; a literal select item makes operand throw.
        request.columns.add(new ColumnSelection(reader.operand(item.getExpression()), label));
      }
    }
    if (select.getWhere() != null) {
      // The whole WHERE becomes one filter tree.
      request.filter = reader.filter(select.getWhere());
    }
    request.orderBy.addAll(reader.orderBy(select.getOrderByElements()));
    // LIMIT's row count wins over TOP when both are present.
    Expression rows = select.getLimit() != null ? select.getLimit().getRowCount()
        : select.getTop() != null ? select.getTop().getExpression() : null;
    if (rows != null) {
      // The count goes through literal, so LIMIT ? takes a parameter; its text must read as an
      // int, e.g. LIMIT 10 gives 10.
      request.limit = Integer.parseInt(reader.literal(rows).getValue());
    }
    return request;
  }

  /** An INSERT of one row, an UPDATE or a DELETE of one table. */
  private static ApiRequest write(Statement statement, Reader reader) throws DefinitionException {
    ApiRequest request;
    Expression where = null;
    if (statement instanceof Insert) {
      Insert insert = (Insert) statement;
      request = new ApiRequest(OperationType.INSERT, unquote(insert.getTable().getName()));
      ExpressionList<?> row = insert.getValues() == null ? null : insert.getValues().getExpressions();
      // An INSERT needs a column list and one VALUES row of the same length, e.g. INSERT INTO T
      // (A, B) VALUES (1) fails.
      if (insert.getColumns() == null || row == null || row.size() != insert.getColumns().size()) {
        throw ErrorFactory.create("An INSERT takes one row of values for the columns it names: {0}", statement.toString());
      }
      for (int i = 0; i < row.size(); i++) {
        // Keys are unquoted column names in written order; a repeated column overwrites the
        // earlier value but keeps its first position.
        request.values.put(unquote(insert.getColumns().get(i).getColumnName()), reader.literal((Expression) row.get(i)).getValue());
      }
    } else if (statement instanceof Update) {
      Update update = (Update) statement;
      request = new ApiRequest(OperationType.UPDATE, unquote(update.getTable().getName()));
      for (UpdateSet set : update.getUpdateSets()) {
        for (int i = 0; i < set.getColumns().size(); i++) {
          // Within each SET, columns and values are paired by position, so SET (A, B) = (1, 2)
          // gives A=1, B=2.
          request.values.put(unquote(set.getColumns().get(i).getColumnName()), reader.literal((Expression) set.getValues().get(i)).getValue());
        }
      }
      where = update.getWhere();
    } else {
      Delete delete = (Delete) statement;
      request = new ApiRequest(OperationType.DELETE, unquote(delete.getTable().getName()));
      where = delete.getWhere();
    }
    // The target table is the only source, aliased by its own name.
    request.sources.add(new TableDefinition(request.tableName, request.tableName, 0, JoinType.INNER, null));
    // Without a WHERE the filter stays null, so the write carries no condition.
    request.filter = where == null ? null : reader.filter(where);
    return request;
  }

  /**
   * A stored procedure call: EXEC Name Input = value, ... (or @Input = value), or CALL Name(value,
   * ...) whose values are the procedure's inputs in their order.
   */
  private static ApiRequest call(Execute execute, Reader reader) throws DefinitionException {
    ApiRequest request = new ApiRequest(OperationType.EXECUTE, unquote(execute.getName()));
    List<String> declared = new ArrayList<>();
    // The positional order comes from the procedure's columns whose ColumnKind is "input",
    // skipping the "*" column.
    for (ColumnDefinition column : Operation.forName(request.tableName, true).getColumns().getColumns()) {
      if ("input".equals(column.getProperty("ColumnKind")) && !"*".equals(column.getName())) {
        declared.add(column.getName());
      }
    }
    int position = 0;
    // A call with no argument list gives an empty values map.
    for (Object argument : execute.getExprList() == null ? List.of() : execute.getExprList()) {
      if (argument instanceof EqualsTo && ((EqualsTo) argument).getLeftExpression() instanceof Column) {
        // Name = value sets that input by name and does not use up a positional slot.
        request.values.put(unquote(((Column) ((EqualsTo) argument).getLeftExpression()).getColumnName()), reader.input(((EqualsTo) argument).getRightExpression()));
      } else if (argument instanceof VariableAssignment) {
        // @Name = value sets the input named without its leading @.
        request.values.put(((VariableAssignment) argument).getVariable().getName().replaceFirst("^@", ""), reader.input(((VariableAssignment) argument).getExpression()));
      } else if (position < declared.size()) {
        // A bare value fills the next declared input; with inputs [FileId, Name], CALL P('a', 'b')
        // gives FileId=a, Name=b.
        request.values.put(declared.get(position++), reader.input((Expression) argument));
      } else {
        // A bare value beyond the declared count fails, naming how many inputs there are.
        throw ErrorFactory.create("The procedure '{0}' takes {1} inputs.", request.tableName, declared.size());
      }
    }
    return request;
  }

  /** A condition written as SQL, each value a ? whose value is added to the parameters. */
  static String toSql(Object node, List<String> parameters) {
    // Each AND or OR is wrapped in its own parentheses, so nesting survives the round trip; Name
    // <> 'a' AND Owner <> 'b' gives ([Name] <> ? AND [Owner] <> ?) and appends a, then b, to
    // parameters.
    if (node instanceof CompositeFilter) {
      CompositeFilter composite = (CompositeFilter) node;
      return "(" + toSql(composite.getLeft(), parameters) + (composite.getOperator() == LogicalOperator.And ? " AND " : " OR ")
          + toSql(composite.getRight(), parameters) + ")";
    }
    if (node instanceof NotFilter) {
      return "NOT (" + toSql(((NotFilter) node).getOperand(), parameters) + ")";
    }
    // A ParentFilter adds its own parentheses, so NOT over a group gives NOT ((...)).
    if (node instanceof ParentFilter) {
      return "(" + toSql(((ParentFilter) node).getInner(), parameters) + ")";
    }
    if (node instanceof ColumnReference) {
      ColumnReference column = (ColumnReference) node;
      // Names are bracket-quoted, with the table prefix only when one was given.
      return (column.getTableName() == null ? "" : "[" + column.getTableName() + "].") + "[" + column.getColumnName() + "]";
    }
    if (node instanceof ValueLiteral) {
      // A literal is never written inline; its text, possibly null, goes to parameters in the
      // order the ? marks appear.
      parameters.add(((ValueLiteral) node).getValue());
      return "?";
    }
    if (node instanceof FunctionCall) {
      List<String> arguments = new ArrayList<>();
      for (Object argument : ((FunctionCall) node).getArguments()) {
        arguments.add(toSql(argument, parameters));
      }
      return ((FunctionCall) node).getName() + "(" + String.join(", ", arguments) + ")";
    }
    // An IN list becomes (?, ?, ...).
    if (node instanceof List) {
      List<String> values = new ArrayList<>();
      for (Object value : (List<?>) node) {
        values.add(toSql(value, parameters));
      }
      return "(" + String.join(", ", values) + ")";
    }
    // Any node not handled above must be a ComparisonFilter.
    ComparisonFilter comparison = (ComparisonFilter) node;
    String expression = toSql(comparison.getExpression(), parameters);
    switch (comparison.getOperator()) {
      case IS_NULL: case IS_NOT_NULL: return expression + " " + comparison.getOperator().text.toUpperCase();
      // IS against a function, the form a bare function condition takes, writes just the call;
      // otherwise IS writes as =.
      case IS: return comparison.getExpression() instanceof FunctionCall ? expression : expression + " = " + toSql(comparison.getValue(), parameters);
      // NOT_EQUAL and IS_NOT both write as <>.
      case NOT_EQUAL: case IS_NOT: return expression + " <> " + toSql(comparison.getValue(), parameters);
      // Other operators write their own text in upper case between the two sides.
      default: return expression + " " + comparison.getOperator().text.toUpperCase() + " " + toSql(comparison.getValue(), parameters);
    }
  }

  private static Statement read(String sql) throws DefinitionException {
    try {
      // Square brackets are accepted as identifier quotes, so [Name] parses like "Name".
      return CCJSqlParserUtil.parse(sql, parser -> parser.withSquareBracketQuotation(true));
    } catch (JSQLParserException e) {
      // The message keeps the first line of the cause's message, or of the exception's own message
      // when there is no cause.
      String reason = e.getCause() == null ? e.getMessage() : e.getCause().getMessage();
      throw new DefinitionException("Malformed SQL statement: " + reason.split("\n")[0], 0, e);
    }
  }

  /** A condition read from its SQL text, such as one the planner wrote. */
  static FilterNode condition(String sql) throws DefinitionException {
    // The condition is wrapped in a SELECT so the parser reads it as a WHERE; with no parameters,
    // a ? in it throws "No value was given".
    return new Reader(List.of()).filter(((PlainSelect) read("SELECT * FROM T WHERE " + sql)).getWhere());
  }

  private static String alias(Table table) {
    return unquote(table.getAlias() == null ? table.getName() : table.getAlias().getName());
  }

  static String unquote(String name) {
    // Strips one pair of outer quote characters: [Name], "Name" and `Name` all give Name; other
    // names come back unchanged.
    return name.replaceAll("^[\\[\"`](.*)[\\]\"`]$", "$1");
  }

  /** Turns JSqlParser expressions into the driver's filter classes. */
  private static final class Reader {
    /**
     * Values by zero-based position; a ? numbered 1 reads element 0.
     */
    private final List<?> parameters;

    Reader(List<?> parameters) {
      this.parameters = parameters;
    }

    FilterNode filter(Expression e) throws DefinitionException {
      // AND and OR recurse into both sides, giving a binary tree that follows the parser's
      // nesting.
      if (e instanceof AndExpression || e instanceof OrExpression) {
        BinaryExpression b = (BinaryExpression) e;
        return new CompositeFilter(filter(b.getLeftExpression()),
            e instanceof AndExpression ? LogicalOperator.And : LogicalOperator.Or, filter(b.getRightExpression()));
      }
      if (e instanceof NotExpression) {
        Expression inner = ((NotExpression) e).getExpression();
        // A parenthesized operand of NOT is kept as a ParentFilter so the grouping is explicit;
        // parentheses elsewhere are dropped.
        boolean grouped = inner instanceof Parenthesis || inner instanceof ParenthesedExpressionList;
        return new NotFilter(grouped ? new ParentFilter(filter(inner)) : filter(inner));
      }
      if (e instanceof Parenthesis) {
        return filter(((Parenthesis) e).getExpression());
      }
      // A one-element parenthesized list, such as (A = 1), is unwrapped like a Parenthesis.
      if (e instanceof ParenthesedExpressionList && ((ParenthesedExpressionList<?>) e).size() == 1) {
        return filter((Expression) ((ParenthesedExpressionList<?>) e).get(0));
      }
      if (e instanceof Function) {
        // A bare function used as a condition becomes "function IS true".
        return new ComparisonFilter(operand(e), ComparisonOperator.IS, new ValueLiteral("true"));
      }
      if (e instanceof IsNullExpression) {
        IsNullExpression n = (IsNullExpression) e;
        // IS NULL and IS NOT NULL carry no value.
        return new ComparisonFilter(operand(n.getLeftExpression()), n.isNot() ? ComparisonOperator.IS_NOT_NULL : ComparisonOperator.IS_NULL, null);
      }
      if (e instanceof IsBooleanExpression) {
        IsBooleanExpression n = (IsBooleanExpression) e;
        // IS TRUE and IS FALSE become EQUAL or NOT_EQUAL against the text "true" or "false"; IS
        // NOT FALSE gives NOT_EQUAL "false".
        return new ComparisonFilter(operand(n.getLeftExpression()), n.isNot() ? ComparisonOperator.NOT_EQUAL : ComparisonOperator.EQUAL,
            new ValueLiteral(String.valueOf(n.isTrue())));
      }
      if (e instanceof InExpression) {
        InExpression in = (InExpression) e;
        List<ValueLiteral> values = new ArrayList<>();
        // IN with a subquery is rejected; only a value list passes.
        if (!(in.getRightExpression() instanceof ExpressionList)) {
          throw ErrorFactory.create("IN takes a list of values: {0}", e.toString());
        }
        for (Object value : (ExpressionList<?>) in.getRightExpression()) {
          // A row of one value, as in IN (('a'),('b')), is that value.
          boolean row = value instanceof ParenthesedExpressionList && ((ParenthesedExpressionList<?>) value).size() == 1;
          // Each list entry must be a literal or ?, since columns in an IN list make literal
          // throw.
          values.add(literal(row ? (Expression) ((ParenthesedExpressionList<?>) value).get(0) : (Expression) value));
        }
        return new ComparisonFilter(operand(in.getLeftExpression()), in.isNot() ? ComparisonOperator.NOT_IN : ComparisonOperator.IN, values);
      }
      if (e instanceof LikeExpression) {
        LikeExpression like = (LikeExpression) e;
        // The LIKE pattern must be a literal or ?.
        return new ComparisonFilter(operand(like.getLeftExpression()), like.isNot() ? ComparisonOperator.NOT_LIKE : ComparisonOperator.LIKE,
            literal(like.getRightExpression()));
      }
      // The six comparison operators map here; any other expression type leaves op null and is
      // rejected.
      ComparisonOperator op = e instanceof EqualsTo ? ComparisonOperator.EQUAL : e instanceof NotEqualsTo ? ComparisonOperator.NOT_EQUAL
          : e instanceof GreaterThan ? ComparisonOperator.BIGGER : e instanceof GreaterThanEquals ? ComparisonOperator.BIGGER_EQUAL
          : e instanceof MinorThan ? ComparisonOperator.SMALLER : e instanceof MinorThanEquals ? ComparisonOperator.SMALLER_EQUAL : null;
      if (op == null) {
        throw ErrorFactory.create("The condition '{0}' is not supported.", e.toString());
      }
      BinaryExpression b = (BinaryExpression) e;
      // A column or function on the left is kept as the subject; the right may be a value, column
      // or function, so Name = Owner compares two columns.
      if (b.getLeftExpression() instanceof Column || b.getLeftExpression() instanceof Function) {
        return new ComparisonFilter(operand(b.getLeftExpression()), op, value(b.getRightExpression()));
      }
      // Otherwise the sides swap and the operator mirrors: 5 < Size becomes Size > 5.
      return new ComparisonFilter(operand(b.getRightExpression()), mirror(op), value(b.getLeftExpression()));
    }

    /**
     * Only the ordering operators flip; = and <> read the same either way.
     */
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
      // Columns and functions stay references; anything else must be a literal value.
      return e instanceof Column || e instanceof Function ? operand(e) : literal(e);
    }

    Object operand(Expression e) throws DefinitionException {
      if (e instanceof Column) {
        Column column = (Column) e;
        // The table qualifier is kept, unquoted, only when one was written.
        return new ColumnReference(column.getTable() == null || column.getTable().getName() == null ? null : unquote(column.getTable().getName()),
            unquote(column.getColumnName()));
      }
      if (e instanceof Function) {
        Function f = (Function) e;
        List<Object> arguments = new ArrayList<>();
        // A call written with no arguments gives an empty argument list.
        if (f.getParameters() != null) {
          for (Object argument : f.getParameters()) {
            arguments.add(value((Expression) argument));
          }
        }
        return new FunctionCall(f.getName(), arguments);
      }
      // A literal where a column or function is needed is an error.
      throw ErrorFactory.create("A column is expected: {0}", e.toString());
    }

    /** A procedure's input: a literal's text, or the object a parameter was set to (such as a stream). */
    Object input(Expression e) throws DefinitionException {
      // A stream set as a parameter is handed on as the object itself; everything else, including
      // an out-of-range ?, goes through literal.
      if (e instanceof JdbcParameter) {
        int index = ((JdbcParameter) e).getIndex() - 1;
        Object value = index < parameters.size() ? parameters.get(index) : null;
        if (value instanceof java.io.InputStream || value instanceof java.io.OutputStream) {
          return value;
        }
      }
      return literal(e).getValue();
    }

    /** A window function, such as ROW_NUMBER() OVER (ORDER BY Name). */
    FunctionCall window(AnalyticExpression e) throws DefinitionException {
      // Windows with PARTITION BY or an argument are rejected; only forms like ROW_NUMBER() OVER
      // (ORDER BY Name) pass.
      if (e.getPartitionExpressionList() != null && !e.getPartitionExpressionList().isEmpty() || e.getExpression() != null) {
        throw ErrorFactory.create("The window function '{0}' is not supported.", e.toString());
      }
      return new FunctionCall(e.getName(), new ArrayList<>(), orderBy(e.getOrderByElements()));
    }

    List<OrderByItem> orderBy(List<OrderByElement> elements) throws DefinitionException {
      List<OrderByItem> items = new ArrayList<>();
      // A null list, as when no ORDER BY is written, gives an empty result.
      for (OrderByElement element : elements == null ? List.<OrderByElement>of() : elements) {
        if (!(element.getExpression() instanceof Column)) {
          throw ErrorFactory.create("Only columns can be ordered by: {0}", element.toString());
        }
        // A column with no direction sorts ascending.
        items.add(new OrderByItem((ColumnReference) operand(element.getExpression()), element.isAsc() ? SortDirection.Asc : SortDirection.Desc));
      }
      return items;
    }

    ValueLiteral literal(Expression e) throws DefinitionException {
      if (e instanceof StringValue) {
        // Doubled quotes are undone, so 'it''s' gives it's.
        return new ValueLiteral(((StringValue) e).getValue().replace("''", "'"));
      }
      if (e instanceof LongValue || e instanceof DoubleValue) {
        // Numbers keep the text as written, e.g. 10 or 2.5.
        return new ValueLiteral(e.toString());
      }
      if (e instanceof SignedExpression && ((SignedExpression) e).getSign() == '-') {
        // A leading minus prefixes the inner literal's text, so -5 gives "-5".
        return new ValueLiteral("-" + literal(((SignedExpression) e).getExpression()).getValue());
      }
      if (e instanceof NullValue) {
        return new ValueLiteral(null);
      }
      if (e instanceof JdbcParameter) {
        // JDBC numbers parameters from 1, hence the -1.
        int index = ((JdbcParameter) e).getIndex() - 1;
        if (index >= parameters.size()) {
          throw ErrorFactory.create("No value was given for parameter {0}.", index + 1);
        }
        Object value = parameters.get(index);
        // A Timestamp becomes its UTC date and time as ISO-8601 text with no offset; null stays
        // null, meaning SQL NULL; other values use toString.
        return new ValueLiteral(value instanceof java.sql.Timestamp
            ? ((java.sql.Timestamp) value).toInstant().atOffset(java.time.ZoneOffset.UTC).toLocalDateTime().toString()
            : value == null ? null : value.toString());
      }
      if (e instanceof BooleanValue) {
        // Booleans become "true" or "false".
        return new ValueLiteral(String.valueOf(((BooleanValue) e).getValue()));
      }
      throw ErrorFactory.create("A value is expected: {0}", e.toString());
    }
  }

  /** The statement's tables: the FROM table, then each joined one. */
  @SuppressWarnings("unchecked")
  public List<TableDefinition> getTables() {
    // The cast holds because only TableDefinitions are added to sources.
    return (List<TableDefinition>) (List<?>) sources;
  }

  public void setFilter(FilterNode filter) {
    this.filter = filter;
  }

  @Override
  public Object clone() {
    try {
      // The lists and values map are copied, so adding to a copy leaves the original alone; their
      // elements and the filter tree are shared.
      ApiRequest copy = (ApiRequest) super.clone();
      copy.sources = new ArrayList<>(sources);
      copy.columns = new ArrayList<>(columns);
      copy.orderBy = new ArrayList<>(orderBy);
      copy.values = new java.util.LinkedHashMap<>(values);
      return copy;
    } catch (CloneNotSupportedException e) {
      // ApiRequest implements Cloneable, so Object.clone does not throw here.
      throw new IllegalStateException(e);
    }
  }

  public String getText() {
    return text;
  }

  public java.util.LinkedHashMap<String, Object> getValues() {
    // Returns the live map, so changes reach this request.
    return values;
  }

  public OperationType getOperation() {
    return operation;
  }

  public String getTableName() {
    return tableName;
  }

  public List<Object> getSources() {
    // The raw, untyped view of the same list getTables returns.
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
    // -1 when no LIMIT or TOP was given.
    return limit;
  }
}
