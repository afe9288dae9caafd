package GarmeVik;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Encodes an id that Drive gives within a file into a row key (URL-safe Base64), and back. */
public final class IdEncoder {
  private IdEncoder() {}

  public static String encodeId(String id) {
    // Padding is dropped: "ab" becomes "YWI".
    return id == null ? null : Base64.getUrlEncoder().withoutPadding().encodeToString(id.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * The id a row key was encoded from; text that no id encodes to (a raw id) is returned as it is.
   */
  public static String decodeId(String key) {
    try {
      String id = new String(Base64.getUrlDecoder().decode(key), StandardCharsets.UTF_8);
      // A key is decoded only when it decodes to letters, digits, '_', '.' or '-' and encodes back
      // to the same key. Anything else, and a null key, is returned as it is.
      return id.matches("[\\w.-]+") && key.equals(encodeId(id)) ? id : key;
    } catch (IllegalArgumentException | NullPointerException e) {
      return key;
    }
  }
}
