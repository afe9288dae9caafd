package GarmeVik;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/** The JSON answer of a request; its fields found in any case, dotted paths for nested ones. */
public class JsonResponse {
  private static final ObjectMapper JSON = new ObjectMapper();
  private final JsonNode root;

  JsonResponse(String body) throws DefinitionException {
    try {
      // A null or blank body reads as an empty object, so every later get answers null instead of
      // failing.
      root = body == null || body.isBlank() ? JSON.createObjectNode() : JSON.readTree(body);
    } catch (IOException e) {
      throw new DefinitionException("The answer is not JSON: " + e.getMessage(), 0, e);
    }
  }

  /** The whole answer as JSON text. */
  @Override
  public String toString() {
    return root.toString();
  }

  /** A field's text (an object or array as its JSON), or null. */
  public String get(String path) {
    JsonNode node = root;
    for (String step : path.split("\\.")) {
      JsonNode next = null;
      // Stops at the first field whose name matches without regard to case, so a later field that
      // differs only in case is never reached.
      for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext() && next == null;) {
        Map.Entry<String, JsonNode> field = it.next();
        next = field.getKey().equalsIgnoreCase(step) ? field.getValue() : null;
      }
      // A missing field and a JSON null both give null. So does a step into a value or an array,
      // since neither has named fields.
      if (next == null || next.isNull()) {
        return null;
      }
      node = next;
    }
    // For example "a.b" on {"A":{"b":5}} gives "5", and "a" on {"a":[1]} gives "[1]".
    return node.isValueNode() ? node.asText() : node.toString();
  }
}
