package GarmeVik;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Encodes an id that Drive gives within a file into a row key (URL-safe Base64). */
public final class IdEncoder {
  private IdEncoder() {}

  public static String encodeId(String id) {
    return id == null ? null : Base64.getUrlEncoder().withoutPadding().encodeToString(id.getBytes(StandardCharsets.UTF_8));
  }
}
