package GarmeVik;

/** A message the planner reports about a statement; {0} in its text takes a value. */
final class Message {
  static final Message UNSATISFIABLE_CONDITION = new Message("The WHERE clause can never be true, so no request is sent.");
  static final Message CONDITION_REWRITTEN = new Message("The condition is read as {0}");
  static final Message REWRITE_SEPARATOR = new Message(", written as ");
  static final Message REWRITE_SUFFIX = new Message(".");
  private final String text;

  private Message(String text) {
    this.text = text;
  }

  Message format(String value) {
    // Every {0} is replaced in a new message, and the constants stay unchanged. A value that
    // contains {0} itself is not expanded again.
    return new Message(text.replace("{0}", value));
  }

  String getText() {
    return text;
  }
}
