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

  /** The error as the driver reports it: itself when it is one already. */
  public static DefinitionException wrap(Throwable error) {
    return error instanceof DefinitionException ? (DefinitionException) error
        : new DefinitionException(String.valueOf(error.getMessage()), 0, error);
  }

  public static DefinitionException wrap(Throwable error, String pattern, Object... args) {
    return new DefinitionException(format(pattern, args) + ": " + error.getMessage(), 0, error);
  }

  /** A message pattern as it is written. */
  public static String message(String pattern) {
    return pattern;
  }

  public static Builder builder(String message) {
    return new Builder(message);
  }

  /** An error with its source and code set one at a time. */
  public static final class Builder {
    private final String message;
    private int code;

    private Builder(String message) {
      this.message = message;
    }

    public Builder withSource(SqlDialect source) {
      return this;
    }

    public Builder withCode(int code) {
      this.code = code;
      return this;
    }

    public DefinitionException build() {
      return new DefinitionException(message, code, null);
    }
  }
}
