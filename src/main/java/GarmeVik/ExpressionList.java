package GarmeVik;

import java.util.ArrayList;
import java.util.List;

/** Terms on one column that must all hold (AND). */
class ExpressionList extends ArrayList<ConditionTerm> {
  String getSql() {
    List<String> parts = new ArrayList<>();
    for (ConditionTerm term : this) {
      parts.add(term.getSql());
    }
    return String.join(" AND ", parts);
  }

  /**
   * Whether no value can meet every term, as the driver compares values: two different equal
   * values, an equal value that a not-equal, a range or a NULL test excludes, an empty range, or
   * a comparison with NULL (never true).
   */
  boolean isContradictory() {
    Object equal = null;
    Object lower = null;
    Object upper = null;
    boolean lowerOpen = false;
    boolean upperOpen = false;
    boolean isNull = false;
    boolean compared = false;
    List<Object> notEqual = new ArrayList<>();
    for (ConditionTerm term : this) {
      ConditionOperand operand = term.getOperand();
      if (!operand.isConstant()) {
        continue;
      }
      if (term.getOperator() == ComparisonOperator.IS_NULL || term.getOperator() == ComparisonOperator.IS_NOT_NULL) {
        isNull |= term.getOperator() == ComparisonOperator.IS_NULL;
        compared |= term.getOperator() == ComparisonOperator.IS_NOT_NULL;
        continue;
      }
      if (operand.getColumn().isNull()) {
        return true;
      }
      compared = true;
      Object value = QueryRunner.typed(operand.getColumn().getValue().toString(), term.getColumnReference().getColumn().getColumnDefinition());
      switch (term.getOperator()) {
        case EQUAL:
          if (equal != null && QueryRunner.compareValues(equal, value) != 0) {
            return true;
          }
          equal = value;
          break;
        case NOT_EQUAL:
          notEqual.add(value);
          break;
        case BIGGER: case BIGGER_EQUAL:
          if (lower == null || QueryRunner.compareValues(value, lower) >= 0) {
            lowerOpen = term.getOperator() == ComparisonOperator.BIGGER || lower != null && QueryRunner.compareValues(value, lower) == 0 && lowerOpen;
            lower = value;
          }
          break;
        case SMALLER: case SMALLER_EQUAL:
          if (upper == null || QueryRunner.compareValues(value, upper) <= 0) {
            upperOpen = term.getOperator() == ComparisonOperator.SMALLER || upper != null && QueryRunner.compareValues(value, upper) == 0 && upperOpen;
            upper = value;
          }
          break;
        default:
      }
    }
    if (isNull && compared) {
      return true;
    }
    if (equal != null) {
      for (Object excluded : notEqual) {
        if (QueryRunner.compareValues(equal, excluded) == 0) {
          return true;
        }
      }
      if (lower != null && QueryRunner.compareValues(equal, lower) < (lowerOpen ? 1 : 0)) {
        return true;
      }
      if (upper != null && QueryRunner.compareValues(equal, upper) > (upperOpen ? -1 : 0)) {
        return true;
      }
    }
    return lower != null && upper != null && QueryRunner.compareValues(lower, upper) > ((lowerOpen || upperOpen) ? -1 : 0);
  }
}
