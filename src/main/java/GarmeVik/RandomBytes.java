/*
 * Fills new byte arrays of the requested length from one shared SecureRandom.
 */
package GarmeVik;

import java.security.SecureRandom;

/** Random bytes for keys and IVs. */
final class RandomBytes {
  private static final SecureRandom RANDOM = new SecureRandom();

  private RandomBytes() {}

  /**
   * A negative length throws NegativeArraySizeException, and zero gives an empty array.
   */
  static byte[] generate(int length) {
    byte[] bytes = new byte[length];
    RANDOM.nextBytes(bytes);
    return bytes;
  }
}
