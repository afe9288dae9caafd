package GarmeVik;

/** Helpers over what a query runs for. */
final class ConnectionUtil {
  private ConnectionUtil() {}

  /** The handler of a query's messages: its statement, or one that keeps none. */
  static ErrorHandler getErrorHandler(ErrorHandler statement) {
    // Never null, so callers need not check.
    return statement == null ? new NullErrorHandler() : statement;
  }
}
