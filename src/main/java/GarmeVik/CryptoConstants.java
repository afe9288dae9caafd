package GarmeVik;

/** Constants and switches shared by the crypto classes. */
final class CryptoConstants {
  static final byte[] EMPTY_BYTES = new byte[0];
  /** The value a byte field holds before anything is assigned to it. */
  static final byte[] DEFAULT_BYTES = EMPTY_BYTES;
  /** When set, algorithms that FIPS 140 does not approve are refused. */
  static boolean fipsMode = false;

  private CryptoConstants() {}
}
