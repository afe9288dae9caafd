package GarmeVik;

/** Helpers over SQL text. */
final class SqlUtil {
  private SqlUtil() {}

  /** The text on one line, cut to 100 characters for a log line. */
  static String abbreviate(String sql) {
    String line = sql == null ? "" : sql.replaceAll("\\s+", " ").trim();
    // 97 characters plus "..." keep the result at 100.
    return line.length() > 100 ? line.substring(0, 97) + "..." : line;
  }
}
