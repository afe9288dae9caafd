package GarmeVik;

/** Thread helpers. */
public final class ThreadUtils {
  private ThreadUtils() {}

  /** Keeps the interrupt for the caller's thread to see. */
  public static void handleInterrupt(InterruptedException e) {
    Thread.currentThread().interrupt();
  }
}
