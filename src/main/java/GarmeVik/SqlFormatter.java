package GarmeVik;

import java.util.Date;

/** Writes a value as SQL text: times as ISO-8601 instants, NULL for null; quoted, as a literal. */
class SqlFormatter {
  private final boolean quoted;

  SqlFormatter(boolean quoted) {
    this.quoted = quoted;
  }

  String format(Object value) {
    if (value == null) {
      return "NULL";
    }
    String text = value instanceof Date ? ((Date) value).toInstant().toString() : value.toString();
    return quoted ? "'" + text.replace("'", "''") + "'" : text;
  }
}
