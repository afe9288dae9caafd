package GarmeVik;

/** A literal of a generated statement: its kind and text. */
class Literal {
  private final LiteralType type;
  private final String text;

  Literal(LiteralType type, String text) {
    this.type = type;
    this.text = text;
  }

  static Literal nullValue() {
    // getValue answers null for this literal whatever its text.
    return new Literal(LiteralType.NULL, "NULL");
  }

  /** The value it stands for: its text, or null for NULL. */
  String getValue() {
    // A STRING literal whose text is "NULL" still gives that text, so only the type tells the two
    // apart.
    return type == LiteralType.NULL ? null : text;
  }
}
