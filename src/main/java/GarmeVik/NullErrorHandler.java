package GarmeVik;

/** Takes messages and keeps none: a query the driver runs for itself reports to no one. */
class NullErrorHandler implements ErrorHandler {
  /**
   * Every message is dropped, whatever its severity.
   */
  @Override
  public void report(Message message, Severity severity) {
  }
}
