package GarmeVik;

/** A condition of a plan, evaluated on its rows: the filter it stands for and its two sides. */
abstract class ConditionNode {
  private final FilterNode expression;
  /**
   * Left and right may be set after construction, through setLeft and setRight; negated is fixed.
   */
  protected Object left;
  protected Object right;
  protected final boolean negated;

  /** The filter, its two sides (or null until set) and whether it is negated. */
  ConditionNode(FilterNode expression, Object left, Object right, boolean negated) {
    this.expression = expression;
    this.left = left;
    this.right = right;
    this.negated = negated;
  }

  FilterNode getExpression() {
    return expression;
  }

  void setLeft(Object left) {
    this.left = left;
  }

  void setRight(Object right) {
    this.right = right;
  }

  /**
   * Called once per row.
   */
  abstract TriState evaluate(Row row) throws Exception;
}
