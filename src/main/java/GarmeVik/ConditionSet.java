package GarmeVik;

import java.util.ArrayList;
import java.util.List;

/**
 * The conditions of one column: alternatives (OR) of terms that all hold (AND). Combined with
 * another column's conditions through a ConditionMap.
 */
class ConditionSet extends ArrayList<ExpressionList> {
  /**
   * The column that every term of the set restricts.
   */
  private final ConditionOperand column;

  ConditionSet(ConditionOperand column) {
    this.column = column;
  }

  /** The conditions a comparison of a column with constants (or another column) sets; null for any other comparison. */
  @SuppressWarnings("unchecked")
  static ConditionSet of(ComparisonFilter filter, List<TableDefinition> tables) throws DefinitionException {
    // Only a column compared with something other than a function call gives a set.
    if (!(filter.getExpression() instanceof ColumnReference) || filter.getValue() instanceof FunctionCall) {
      return null;
    }
    ConditionOperand column = new ConditionOperand(QueryRunner.slot((ColumnReference) filter.getExpression(), tables));
    // IS and IS NOT are treated as = and <>.
    ComparisonOperator op = filter.getOperator() == ComparisonOperator.IS ? ComparisonOperator.EQUAL
        : filter.getOperator() == ComparisonOperator.IS_NOT ? ComparisonOperator.NOT_EQUAL : filter.getOperator();
    ConditionSet set = new ConditionSet(column);
    Object value = filter.getValue();
    switch (op) {
      case IN: case NOT_IN:
        ExpressionList all = new ExpressionList();
        // x IN (1, 2) gives two alternatives [x=1] OR [x=2]; x NOT IN (1, 2) gives one, [x<>1 AND
        // x<>2].
        for (ValueLiteral literal : (List<ValueLiteral>) value) {
          ConditionTerm term = new ConditionTerm(column, op == ComparisonOperator.IN ? ComparisonOperator.EQUAL : ComparisonOperator.NOT_EQUAL,
              new ConditionOperand(new ColumnSlot(literal.getValue())));
          if (op == ComparisonOperator.IN) {
            set.add(list(term));
          } else {
            all.add(term);
          }
        }
        if (op == ComparisonOperator.NOT_IN) {
          set.add(all);
        }
        // An empty IN list gives no set.
        return set.isEmpty() ? null : set;
      case EQUAL: case NOT_EQUAL: case SMALLER: case SMALLER_EQUAL: case BIGGER: case BIGGER_EQUAL: case LIKE: case NOT_LIKE:
      case IS_NULL: case IS_NOT_NULL:
        ColumnSlot operand = value instanceof ColumnReference ? QueryRunner.slot((ColumnReference) value, tables)
            : new ColumnSlot(value == null ? null : ((ValueLiteral) value).getValue());
        set.add(list(new ConditionTerm(column, op, new ConditionOperand(operand))));
        return set;
      // CONTAINS, NOT_DISTINCT_FROM and the like give no set.
      default:
        return null;
    }
  }

  /**
   * Drops terms that repeat one already in the list, judged by their SQL text.
   */
  private static ExpressionList list(ConditionTerm... terms) {
    ExpressionList list = new ExpressionList();
    for (ConditionTerm term : terms) {
      if (!list.contains(term)) {
        list.add(term);
      }
    }
    return list;
  }

  ConditionOperand getColumnReference() {
    return column;
  }

  /**
   * Drops repeated alternatives, so the result holds each once.
   */
  private ConditionSet with(List<ExpressionList> alternatives) {
    ConditionSet set = new ConditionSet(column);
    for (ExpressionList alternative : alternatives) {
      if (!set.contains(alternative)) {
        set.add(alternative);
      }
    }
    return set;
  }

  /** Both sets hold: every alternative of one with every alternative of the other; this set alone when there is no other. */
  ConditionSet intersect(ConditionSet other, PropagationMode usage, QueryOptions options, QueryContext context) {
    if (other == null) {
      return with(this);
    }
    // Two alternatives with three of the other's give six, before repeats are dropped.
    List<ExpressionList> product = new ArrayList<>();
    for (ExpressionList mine : this) {
      for (ExpressionList theirs : other) {
        ExpressionList both = list(mine.toArray(new ConditionTerm[0]));
        for (ConditionTerm term : theirs) {
          if (!both.contains(term)) {
            both.add(term);
          }
        }
        product.add(both);
      }
    }
    return with(product);
  }

  /**
   * Either set holds: the alternatives of both. A column that only one side of an OR restricts
   * may take any value, so with no other set there is nothing left to say (null).
   */
  ConditionSet union(ConditionSet other, PropagationMode usage, QueryOptions options, QueryContext context) {
    if (other == null) {
      // Another column that is free on one side leaves this one free as well.
      return null;
    }
    List<ExpressionList> both = new ArrayList<>(this);
    both.addAll(other);
    return with(both);
  }

  /** The set that holds where this one is false; null unless it is one term SQL can negate. */
  ConditionSet propagate(PropagationMode usage, QueryOptions options, QueryContext context) {
    // Only a single alternative of a single term can be negated; A OR B, or A AND B, gives null.
    ConditionTerm negated = size() == 1 && get(0).size() == 1 ? get(0).get(0).negate() : null;
    return negated == null ? null : with(List.of(list(negated)));
  }

  /** The set, when every term compares the column with a constant; null when one compares it with another column. */
  ConditionSet resolve(PropagationMode usage) {
    for (ExpressionList alternative : this) {
      for (ConditionTerm term : alternative) {
        if (!term.getOperand().isConstant()) {
          return null;
        }
      }
    }
    // Returned as it is, not copied.
    return this;
  }

  /** Whether no alternative can hold. */
  boolean isUnsatisfiable() {
    // A set with no alternatives counts as unsatisfiable.
    for (ExpressionList alternative : this) {
      if (!alternative.isContradictory()) {
        return false;
      }
    }
    return true;
  }

  /**
   * One set per alternative, when the alternatives are values of a column that a Drive request
   * takes one at a time (a path parameter, DriveId, ParentIds), so each becomes a request of its
   * own; null otherwise.
   */
  List<ConditionSet> distribute(QueryContext context) {
    ColumnDefinition definition = column.getColumn().getColumnDefinition();
    boolean oneAtATime = StringUtils.toBoolean(definition.getProperty("other:ispathparameter"), false)
        || StringUtils.inArray(new String[] {"DriveId", "ParentIds"}, definition.getName(), true);
    // A single alternative needs no split.
    if (size() < 2 || !oneAtATime) {
      return null;
    }
    List<ConditionSet> sets = new ArrayList<>();
    for (ExpressionList alternative : this) {
      // Each alternative must be exactly one equality with a constant, or nothing is split.
      if (alternative.size() != 1 || alternative.get(0).getOperator() != ComparisonOperator.EQUAL || !alternative.get(0).getOperand().isConstant()) {
        return null;
      }
      sets.add(with(List.of(alternative)));
    }
    return sets;
  }

  String getSql() {
    // A single alternative is written without parentheses: (a = 1 AND b = 2) OR (a = 3).
    if (size() == 1) {
      return get(0).getSql();
    }
    List<String> parts = new ArrayList<>();
    for (ExpressionList alternative : this) {
      parts.add("(" + alternative.getSql() + ")");
    }
    return String.join(" OR ", parts);
  }
}
