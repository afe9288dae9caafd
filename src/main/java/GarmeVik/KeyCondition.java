package GarmeVik;

/** A comparison of two slots of a row, such as a key column with the column it is joined to. */
class KeyCondition extends ConditionNode {
  private QueryContext scope;

  KeyCondition(ComparisonFilter expression, Object left, Object right, boolean negated) {
    super(expression, left, right, negated);
  }

  ComparisonOperator getOperator() {
    return ((ComparisonFilter) getExpression()).getOperator();
  }

  void setScope(QueryContext scope) {
    this.scope = scope;
  }

  @Override
  TriState evaluate(Row row) {
    // Both operands must be ColumnSlot, or this throws ClassCastException.
    Object a = ((ColumnSlot) left).evaluate(row);
    Object b = ((ColumnSlot) right).evaluate(row);
    // A null on either side makes the comparison unknown, whatever the operator or negation.
    if (a == null || b == null) {
      return TriState.UNKNOWN;
    }
    int cmp = QueryRunner.compareValues(a, b);
    // Every operator other than EQUAL is read as not-equal.
    boolean holds = getOperator() == ComparisonOperator.EQUAL ? cmp == 0 : cmp != 0;
    // For example, EQUAL with cmp 0 and negated gives false.
    return TriState.of(holds != negated);
  }
}
