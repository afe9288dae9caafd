package GarmeVik;

/** One comparison of a column: its operator and the constant or column it is compared with. */
class ConditionTerm {
  private final ConditionOperand column;
  private final ComparisonOperator operator;
  private final ConditionOperand operand;

  /**
   * The operand is the constant or column compared with, not the restricted column.
   */
  ConditionTerm(ConditionOperand column, ComparisonOperator operator, ConditionOperand operand) {
    this.column = column;
    this.operator = operator;
    this.operand = operand;
  }

  ConditionOperand getColumnReference() {
    return column;
  }

  ComparisonOperator getOperator() {
    return operator;
  }

  /** The constant (NULL for IS NULL) or the column compared with. */
  ConditionOperand getOperand() {
    return operand;
  }

  /** The term that holds where this one is false, or null when SQL has no such operator. */
  ConditionTerm negate() {
    ComparisonOperator opposite;
    switch (operator) {
      case EQUAL: opposite = ComparisonOperator.NOT_EQUAL; break;
      case NOT_EQUAL: opposite = ComparisonOperator.EQUAL; break;
      case SMALLER: opposite = ComparisonOperator.BIGGER_EQUAL; break;
      case SMALLER_EQUAL: opposite = ComparisonOperator.BIGGER; break;
      case BIGGER: opposite = ComparisonOperator.SMALLER_EQUAL; break;
      case BIGGER_EQUAL: opposite = ComparisonOperator.SMALLER; break;
      case LIKE: opposite = ComparisonOperator.NOT_LIKE; break;
      case NOT_LIKE: opposite = ComparisonOperator.LIKE; break;
      case IS_NULL: opposite = ComparisonOperator.IS_NOT_NULL; break;
      case IS_NOT_NULL: opposite = ComparisonOperator.IS_NULL; break;
      // IN, NOT IN, CONTAINS, IS, IS NOT and NOT_DISTINCT_FROM have no single opposite here.
      default: return null;
    }
    return new ConditionTerm(column, opposite, operand);
  }

  String getSql() {
    String op;
    switch (operator) {
      case IS_NULL: return column.getSql() + " IS NULL";
      case IS_NOT_NULL: return column.getSql() + " IS NOT NULL";
      case NOT_EQUAL: op = "<>"; break;
      // Such as "like" written as LIKE.
      default: op = operator.text.toUpperCase();
    }
    return column.getSql() + " " + op + " " + operand.getSql();
  }

  @Override
  public boolean equals(Object other) {
    // Terms are equal when they write the same SQL, which also makes repeats detectable in lists.
    return other instanceof ConditionTerm && getSql().equals(((ConditionTerm) other).getSql());
  }

  @Override
  public int hashCode() {
    return getSql().hashCode();
  }
}
