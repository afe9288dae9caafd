package GarmeVik;

import java.text.MessageFormat;

/** Makes the driver's errors from message patterns ("{0}" placeholders, MessageFormat). */
public final class ErrorFactory {
  private ErrorFactory() {}

  public static DefinitionException create(String pattern, Object... args) {
    return new DefinitionException(format(pattern, args));
  }

  /** An error of a named category, e.g. "Function". */
  public static DefinitionException create(String category, String pattern, Object[] args) {
    return new DefinitionException(category + ": " + format(pattern, args));
  }

  public static DefinitionException create(SqlDialect source, String pattern, Object[] args) {
    return new DefinitionException(format(pattern, args));
  }

  private static String format(String pattern, Object[] args) {
    return args.length == 0 ? pattern : new MessageFormat(pattern.replace("'", "''")).format(args);
  }
}
