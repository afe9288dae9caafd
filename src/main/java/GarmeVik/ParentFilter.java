package GarmeVik;

/** A condition in parentheses, kept where the grouping itself matters (under NOT). */
public class ParentFilter implements FilterNode {
  private final FilterNode inner;

  /**
   * conjuncts, clauses, references and evaluate in QueryRunner all look straight through it.
   */
  public ParentFilter(FilterNode inner) {
    this.inner = inner;
  }

  public FilterNode getInner() {
    return inner;
  }
}
