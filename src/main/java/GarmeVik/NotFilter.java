package GarmeVik;

/** NOT of a condition. */
public class NotFilter implements FilterNode {
  private final FilterNode operand;

  public NotFilter(FilterNode operand) {
    // The operand is kept as given; a null one is not checked.
    this.operand = operand;
  }

  public FilterNode getOperand() {
    return operand;
  }
}
