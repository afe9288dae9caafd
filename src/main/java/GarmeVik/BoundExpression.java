package GarmeVik;

/** A literal of a generated condition, bound to the condition and the data source it is for. */
class BoundExpression extends ColumnSlot {
  private final ConditionNode condition;
  private final String dsn;
  private QueryContext context;

  BoundExpression(LiteralNode node, ConditionNode condition, String dsn) {
    // The literal's text is the slot's value; the condition and data source name are kept beside
    // it.
    super(node.getValue());
    this.condition = condition;
    this.dsn = dsn;
  }

  void setContext(QueryContext context) {
    // Set after construction.
    this.context = context;
  }
}
