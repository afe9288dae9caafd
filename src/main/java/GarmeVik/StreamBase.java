package GarmeVik;

/**
 * Base of the block streams: the mode, version and preamble a stream starts with, and the length
 * prefixes of its blocks. A length is written like a QUIC variable-length integer: the top two bits
 * of the first byte give 0, 1, 3 or 7 more bytes, the rest is the value, big-endian.
 */
abstract class StreamBase {

  public abstract boolean isReady();

  protected abstract boolean isClientMode();

  protected abstract int getVersion();

  protected abstract byte[] getPreamble();

  protected abstract int getPreambleLength();

  /** Writes length in its shortest form, or always in four bytes when fixedWidth is set. */
  static void writeLength(ByteQueue queue, long length, boolean fixedWidth) {
    // Below 64 takes 1 byte, below 16384 takes 2, below 2^30 takes 4, and 8 from there; fixedWidth
    // gives 4 bytes, or 8 from 2^30 up.
    int extra = fixedWidth || length >= 1 << 14 ? (length >= 1 << 30 ? 7 : 3) : length >= 1 << 6 ? 1 : 0;
    // The two-bit code for the extra byte count: 0 gives 0, 1 gives 1, 3 gives 2, 7 gives 3.
    int code = extra == 7 ? 3 : extra == 3 ? 2 : extra;
    // The code sits in the top two bits and the value's highest six bits below it; 300 gives extra
    // 1, a first byte of 0x41, then 0x2C.
    queue.appendByte((byte) ((code << 6) | (length >>> (8 * extra)) & 0x3F));
    for (int shift = 8 * (extra - 1); shift >= 0; shift -= 8) {
      queue.appendByte((byte) (length >>> shift));
    }
  }

  /** The value bits of a length's first byte. */
  static int lengthOf(byte first) {
    return first & 0x3F;
  }

  /**
   * With countOnly, how many bytes follow the first byte of a length; otherwise the whole length.
   * Lengths are read only in client mode.
   */
  static long decodeLength(byte[] bytes, boolean clientMode, boolean countOnly) {
    // 1 shifted by the code, minus 1, turns codes 0 to 3 into 0, 1, 3 or 7 extra bytes; bytes must
    // hold that many after the first.
    int extra = (1 << ((bytes[0] >> 6) & 3)) - 1;
    if (countOnly) {
      return extra;
    }
    long length = lengthOf(bytes[0]);
    for (int i = 1; i <= extra; i++) {
      // & 0xFF stops a byte above 127 from sign-extending into the length.
      length = (length << 8) | (bytes[i] & 0xFF);
    }
    return length;
  }
}
