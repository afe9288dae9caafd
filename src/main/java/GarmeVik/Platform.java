/*
 * Thin wrappers over System.arraycopy and Math.min, plus the message for a stream error code: 105
 * has its own text, and any other code is reported by its number.
 */
package GarmeVik;

/** Array and message helpers of the stream classes. */
final class Platform {
  private Platform() {}

  static void arraycopy(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
    System.arraycopy(src, srcPos, dest, destPos, length);
  }

  static int min(int a, int b) {
    return Math.min(a, b);
  }

  static String errorText(int code) {
    return code == 105 ? "No data can be read from the stream's source." : "Stream error " + code + ".";
  }
}
