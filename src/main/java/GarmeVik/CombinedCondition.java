/*
 * For each row, combines the three-valued results of both child conditions with AND; both sides
 * are always evaluated first.
 */
package GarmeVik;

/** Two conditions that must both hold (AND). */
class CombinedCondition extends ConditionNode {
  CombinedCondition(CompositeFilter expression, Object left, Object right, boolean negated) {
    super(expression, left, right, negated);
  }

  @Override
  TriState evaluate(Row row) throws Exception {
    return ((ConditionNode) left).evaluate(row).and(((ConditionNode) right).evaluate(row));
  }
}
