package GarmeVik;

/** The kind of a literal of a generated statement. */
enum LiteralType {
  /**
   * Literal.getValue tests only for NULL, so every other kind gives its text.
   */
  NULL, STRING
}
