package GarmeVik;

import java.util.Arrays;

/** Byte helpers for fixed-width fields. */
final class Bytes {
  private Bytes() {}

  /**
   * Copies an octal digit string into a field as an archive header keeps it: right-aligned,
   * '0'-padded on the left, and ended by a zero byte.
   */
  static void copyInto(byte[] src, byte[] dest) {
    // Leaves room for the ending zero: "644" into an 8-byte field gives "0000644" and a zero byte;
    // src must be shorter than dest.
    int start = dest.length - 1 - src.length;
    Arrays.fill(dest, 0, start, (byte) '0');
    System.arraycopy(src, 0, dest, start, src.length);
    dest[dest.length - 1] = 0;
  }
}
