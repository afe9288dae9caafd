package GarmeVik;

/**
 * expression operator value: the expression is a column or a function call; the value a literal,
 * a list of literals (IN) or, for joins, another column.
 */
public class ComparisonFilter implements FilterNode {
  /**
   * A ColumnReference or a FunctionCall; ConditionSet only works with the former.
   */
  private final Object expression;
  private final ComparisonOperator operator;
  /**
   * Null for IS NULL and IS NOT NULL, which take no value.
   */
  private final Object value;

  public ComparisonFilter(Object expression, ComparisonOperator operator, Object value) {
    this.expression = expression;
    this.operator = operator;
    this.value = value;
  }

  public Object getExpression() {
    return expression;
  }

  public ComparisonOperator getOperator() {
    return operator;
  }

  public Object getValue() {
    return value;
  }

  /**
   * The operator as the query language writes it, such as "not in".
   */
  public static String operatorText(ComparisonOperator operator) {
    return operator.text;
  }
}
