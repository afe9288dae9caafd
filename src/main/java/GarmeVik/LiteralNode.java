package GarmeVik;

/** A literal used as a parameter or a value of a generated statement. */
class LiteralNode implements SqlParameter {
  private final Literal literal;

  LiteralNode(Literal literal) {
    this.literal = literal;
  }

  @Override
  public String getValue() {
    // A NULL literal gives null here, not its text.
    return literal.getValue();
  }
}
