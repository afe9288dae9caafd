package GarmeVik;

/** Checks of what callers must hold to. */
final class Assertions {
  private Assertions() {}

  static void check(boolean condition) {
    if (!condition) {
      // Unchecked, so callers need no throws clause; the message doesn't say which check failed.
      throw new IllegalStateException("An internal check failed.");
    }
  }
}
