package GarmeVik;

import java.util.Date;

/**
 * Writes a value as SQL text: times as ISO-8601 instants, a statement read from SQL as its SQL,
 * NULL for null; quoted, as a literal.
 */
class SqlFormatter {
  private final boolean quoted;

  SqlFormatter(boolean quoted) {
    this.quoted = quoted;
  }

  /** Writes values as they are, not quoted. */
  SqlFormatter() {
    this(false);
  }

  String format(Object value) {
    if (value == null) {
      return "NULL";
    }
    String text = value instanceof Date ? ((Date) value).toInstant().toString()
        : value instanceof ApiRequest ? ((ApiRequest) value).getText() : value.toString();
    // Quoting doubles inner quotes, so it's becomes 'it''s'; NULL is never quoted.
    return quoted ? "'" + text.replace("'", "''") + "'" : text;
  }
}
