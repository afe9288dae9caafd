package GarmeVik;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;

/** Helpers of the driver's connect path. */
public final class DriverUtils {
  private DriverUtils() {}

  /** Decodes %XX escapes (UTF-8) of a URL's settings string; other text is kept as it is. */
  public static String decode(String text) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      int hex = c == '%' && i + 2 < text.length() ? hexByte(text, i + 1) : -1;
      if (hex >= 0) {
        out.write(hex);
        i += 2;
      } else {
        out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
      }
    }
    return out.toString(StandardCharsets.UTF_8);
  }

  private static int hexByte(String text, int at) {
    int high = Character.digit(text.charAt(at), 16);
    int low = Character.digit(text.charAt(at + 1), 16);
    return high < 0 || low < 0 ? -1 : high * 16 + low;
  }

  /** The connection's internals, which the driver fills in after creating it. */
  public static Object unwrap(Connection connection) throws SQLException {
    return connection.unwrap(ConnectionInternals.class);
  }

  public static SQLException toSQLException(Exception e) {
    return e instanceof SQLException ? (SQLException) e : new SQLException(e.getMessage(), e);
  }
}
