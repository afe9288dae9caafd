package GarmeVik;

/** String helpers shared by the driver's classes. */
public final class StringUtils {
  private StringUtils() {}

  public static String getSystemProperty(String name, String defaultValue) {
    return System.getProperty(name, defaultValue);
  }

  /** Null-safe; two nulls are equal. */
  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  public static boolean isEmpty(String value) {
    return value == null || value.isEmpty();
  }

  /** Whether text holds part; a null text holds nothing. */
  public static boolean contains(String text, String part, boolean ignoreCase) {
    if (text == null) {
      return false;
    }
    return ignoreCase ? text.toLowerCase().contains(part.toLowerCase()) : text.contains(part);
  }

  /** "true" (any case) is true, "false" false; anything else, or null, is the default. */
  public static boolean toBoolean(String value, boolean defaultValue) {
    if (value == null) {
      return defaultValue;
    }
    return value.trim().equalsIgnoreCase("true") || (!value.trim().equalsIgnoreCase("false") && defaultValue);
  }
}
