package GarmeVik;

import java.sql.SQLException;
import java.util.Hashtable;

/** Parsing helpers for settings and filters. */
public final class FilterUtils {
  private FilterUtils() {}

  /**
   * Parses "Name=Value;Name2=Value2". A value may be quoted with ' or ", and then holds ';' and
   * '='; a doubled quote inside stands for one. Names keep their case.
   */
  public static Hashtable<String, String> parseConnectionString(String text) throws SQLException {
    Hashtable<String, String> result = new Hashtable<>();
    int i = 0;
    while (i < text.length()) {
      int eq = text.indexOf('=', i);
      int semi = text.indexOf(';', i);
      if (eq < 0 || (semi >= 0 && semi < eq)) {
        if (!text.substring(i, semi < 0 ? text.length() : semi).isBlank()) {
          throw new SQLException("Invalid connection string near: " + text.substring(i));
        }
        i = semi < 0 ? text.length() : semi + 1;
        continue;
      }
      String name = text.substring(i, eq).trim();
      StringBuilder value = new StringBuilder();
      i = eq + 1;
      while (i < text.length() && text.charAt(i) == ' ') {
        i++;
      }
      if (i < text.length() && (text.charAt(i) == '"' || text.charAt(i) == '\'')) {
        char quote = text.charAt(i++);
        while (true) {
          if (i >= text.length()) {
            throw new SQLException("Unterminated quoted value for " + name);
          }
          char c = text.charAt(i++);
          if (c == quote && i < text.length() && text.charAt(i) == quote) {
            i++;
          } else if (c == quote) {
            break;
          }
          value.append(c);
        }
        int end = text.indexOf(';', i);
        i = end < 0 ? text.length() : end + 1;
      } else {
        int end = text.indexOf(';', i);
        value.append(text, i, end < 0 ? text.length() : end);
        i = end < 0 ? text.length() : end + 1;
      }
      result.put(name, value.toString());
    }
    return result;
  }
}
