package GarmeVik;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Escapes a value for a URL path or query (UTF-8 percent-encoding, space as %20). */
public final class ValueEscaper {
  private ValueEscaper() {}

  public static String escape(String value) {
    return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
  }
}
