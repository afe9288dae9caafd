package GarmeVik;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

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

  /** Null-safe and case-sensitive; two nulls are equal. */
  public static boolean isEqual(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  /**
   * Whether two SQL conditions are written alike: without regard to case, spaces, parentheses or
   * the order of the parts an AND joins.
   */
  public static boolean isSame(String a, String b) {
    if (a == null || b == null) {
      // Two nulls are the same; one null alone is not.
      return a == b;
    }
    return parts(a).equals(parts(b));
  }

  private static List<String> parts(String sql) {
    // Spaces and parentheses are removed before the split, so "(a=1) AND b=2" and "b = 2 and a =
    // 1" both give a=1 and b=2.
    List<String> parts = new ArrayList<>(Arrays.asList(sql.toLowerCase().replaceAll("[\\s()]", "").split("and")));
    // Sorted so the order of the AND parts does not matter.
    parts.sort(null);
    return parts;
  }

  /** Whether a name matches a JDBC pattern (% any text, _ any one character), without regard to case; a null pattern matches all. */
  public static boolean matchesPattern(String value, String pattern) {
    if (pattern == null) {
      return true;
    }
    // Only % and _ reopen the quoted pattern as regex, so other regex characters match themselves;
    // "ab%" becomes \Qab\E.*\Q\E, and (?is) ignores case and lets . match line breaks.
    return value != null && value.matches("(?is)" + Pattern.quote(pattern).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
  }

  /** Whether text ends with suffix; a null text ends with nothing. */
  public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
    // A suffix longer than text gives a negative offset, and regionMatches answers false for it.
    return text != null && text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
  }

  /** The simple name of an error's class. */
  public static String exceptionName(Throwable error) {
    return error.getClass().getSimpleName();
  }

  public static String exceptionMessage(Throwable error) {
    // A null message becomes the text "null".
    return String.valueOf(error.getMessage());
  }

  /** A text as a JSON string value. */
  public static String toJsonValue(String value) {
    // The result includes the surrounding quotes.
    return com.fasterxml.jackson.databind.node.TextNode.valueOf(value).toString();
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
    // Spaces around the word are ignored, so " TRUE " is true.
    return value.trim().equalsIgnoreCase("true") || (!value.trim().equalsIgnoreCase("false") && defaultValue);
  }

  public static String toLowerCase(String value) {
    return value == null ? null : value.toLowerCase();
  }

  public static String toUpperCase(String value) {
    return value == null ? null : value.toUpperCase();
  }

  /** The key of a name in the driver's lookup tables: its lower case. */
  public static String toKey(String name) {
    return toLowerCase(name);
  }

  /** Splits at each occurrence of a literal separator. */
  public static String[] split(String value, String separator) {
    // Limit -1 keeps trailing empty parts, so "a,b," split at "," gives three parts; the separator
    // is literal, so "." splits at dots.
    return value.split(Pattern.quote(separator), -1);
  }

  public static String replace(String value, String target, String replacement) {
    return value == null ? null : value.replace(target, replacement);
  }

  public static String join(String separator, List<String> parts) {
    return String.join(separator, parts);
  }

  public static String join(List<String> parts) {
    return join(", ", parts);
  }

  public static ArrayList<String> toList(String[] parts) {
    return new ArrayList<>(Arrays.asList(parts));
  }

  public static String intToString(int value) {
    return Integer.toString(value);
  }

  /** The number in value, or the default when there is none. */
  public static int toInt(String value, int defaultValue) {
    try {
      // Spaces around the number are allowed; a number out of int range gives the default.
      return value == null ? defaultValue : Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /** "True" or "False". */
  public static String boolToString(boolean value) {
    return value ? "True" : "False";
  }

  public static boolean inArray(String[] values, String value, boolean ignoreCase) {
    for (String candidate : values) {
      // A null value matches nothing.
      if (ignoreCase ? candidate.equalsIgnoreCase(value) : candidate.equals(value)) {
        return true;
      }
    }
    return false;
  }

  public static String coalesce(String value, String fallback) {
    return value != null ? value : fallback;
  }

  public static String nullToEmpty(String value) {
    return value == null ? "" : value;
  }

  public static String newGuid() {
    return UUID.randomUUID().toString();
  }

  public static String[] getKeys(Map<String, ?> map) {
    return map.keySet().toArray(new String[0]);
  }

  /** Whether the whole text matches a regular expression; null matches nothing. */
  public static boolean matches(String text, String regex) {
    return text != null && text.matches(regex);
  }

  /** The form of a name or path under which row values are kept: lower case. */
  public static String normalize(String name) {
    // Row values are stored and looked up through this, so changing it changes every key.
    return toLowerCase(name);
  }

  /** Replaces the {name} placeholder of a URL template with a value, URL-encoded. */
  public static String replaceParameter(String template, String name, String value) {
    // The placeholder name matches in any case and every occurrence is replaced; quoteReplacement
    // keeps $ and \ in the value literal, and a null value gives "".
    return template.replaceAll("(?i)\\{" + Pattern.quote(name) + "\\}",
        java.util.regex.Matcher.quoteReplacement(urlEncode(value)));
  }

  /** A value escaped for a URL path or query (UTF-8 percent-encoding, space as %20). */
  public static String urlEncode(String value) {
    // URLEncoder writes a space as +; a literal + is already %2B by then, so the replace changes
    // only spaces.
    return value == null ? "" : java.net.URLEncoder.encode(value, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20");
  }

  /** Text with its XML character references (&amp;amp; &amp;lt; &amp;#39; ...) decoded, when entities is set. */
  public static String decode(String text, boolean entities) {
    // Text with no & comes back as it is, with no regex pass.
    if (text == null || !entities || text.indexOf('&') < 0) {
      return text;
    }
    // Only these five names and numeric references are decoded; any other reference stays as
    // written.
    java.util.regex.Matcher m = Pattern.compile("&(amp|lt|gt|quot|apos|#\\d+|#x[0-9a-fA-F]+);").matcher(text);
    StringBuilder out = new StringBuilder();
    while (m.find()) {
      String e = m.group(1);
      // &#x41; and &#65; both give A; a code point out of range throws.
      String c = e.equals("amp") ? "&" : e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("quot") ? "\"" : e.equals("apos") ? "'"
          : new String(Character.toChars(e.startsWith("#x") ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1))));
      // quoteReplacement makes a decoded $ or \ count as a literal.
      m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(c));
    }
    return m.appendTail(out).toString();
  }
}
