package GarmeVik;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Byte and string helpers of the crypto classes. */
final class ByteUtils {
  private ByteUtils() {}

  static String[] split(String value, String separator) {
    // Keeps empty parts and does not trim: "a,,b" gives three parts.
    return split(value, separator, false, true);
  }

  /** Splits at each separator, trimming the parts if asked and dropping empty ones unless kept. */
  static String[] split(String value, String separator, boolean trim, boolean keepEmpty) {
    List<String> parts = new ArrayList<>();
    // Quoted so the separator is taken literally, not as a regex; limit -1 keeps trailing empty
    // parts, so "a," gives "a" and an empty part.
    for (String part : value.split(Pattern.quote(separator), -1)) {
      part = trim ? part.trim() : part;
      if (keepEmpty || !part.isEmpty()) {
        parts.add(part);
      }
    }
    return parts.toArray(new String[0]);
  }

  static byte[] toAsciiBytes(String value) {
    // Characters outside ASCII become '?'.
    return value.getBytes(StandardCharsets.US_ASCII);
  }

  static byte[] toUtf8Bytes(String value) {
    return value.getBytes(StandardCharsets.UTF_8);
  }

  /** Reads length bytes from offset as a big-endian number. */
  static int toInt(byte[] bytes, int offset, int length) {
    int value = 0;
    for (int i = offset; i < offset + length; i++) {
      // & 0xFF stops sign extension; past 4 bytes only the last 4 remain. Example: {0x01, 0x02}
      // gives 258.
      value = (value << 8) | (bytes[i] & 0xFF);
    }
    return value;
  }

  static byte[] copyOf(byte[] bytes) {
    return bytes.clone();
  }
}
