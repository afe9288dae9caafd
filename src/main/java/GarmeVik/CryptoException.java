package GarmeVik;

/** A cryptographic operation failed; the code tells which kind of failure. */
public class CryptoException extends Exception {
  /**
   * Kept so callers can tell kinds of failure apart without parsing the message.
   */
  private final int code;

  public CryptoException(int code, String message) {
    super(message);
    this.code = code;
  }

  public CryptoException(int code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
