package GarmeVik;

/**
 * An item of a SELECT list: a column (a column reference, "*" for all of a table's), or a function
 * call; with its label (the alias, else the column's or the function's name).
 */
public class ColumnSelection {
  private final Object expression;
  private final String columnName;
  private final String alias;

  public ColumnSelection(String columnName, String alias) {
    this(new ColumnReference(columnName), alias);
  }

  public ColumnSelection(Object expression, String alias) {
    this.expression = expression;
    // Null for anything other than a column reference.
    this.columnName = expression instanceof ColumnReference ? ((ColumnReference) expression).getColumnName() : null;
    // The label is the alias, else the column name, else the function's name in upper case (count
    // gives COUNT); any other expression must then be a FunctionCall.
    this.alias = alias != null ? alias : columnName != null ? columnName : ((FunctionCall) expression).getName().toUpperCase();
  }

  public Object getExpression() {
    return expression;
  }

  /** The column's name; null for a function call. */
  public String getColumnName() {
    return columnName;
  }

  public String getAlias() {
    return alias;
  }
}
