/*
 * Builds one node of a filter tree; either side may itself be a CompositeFilter, so nested ANDs
 * and ORs form a tree that never changes once built.
 */
package GarmeVik;

/** Two conditions joined by AND or OR. */
public class CompositeFilter implements FilterNode {
  private final FilterNode left;
  private final LogicalOperator operator;
  private final FilterNode right;

  /**
   * No argument is checked, so a null side or operator is kept as given.
   */
  public CompositeFilter(FilterNode left, LogicalOperator operator, FilterNode right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  public FilterNode getLeft() {
    return left;
  }

  public LogicalOperator getOperator() {
    return operator;
  }

  public FilterNode getRight() {
    return right;
  }
}
