package GarmeVik;

import java.nio.charset.StandardCharsets;

/** Text from bytes. */
final class Encoding {
  private Encoding() {}

  static String asString(byte[] bytes) {
    return new String(bytes, StandardCharsets.UTF_8);
  }
}
