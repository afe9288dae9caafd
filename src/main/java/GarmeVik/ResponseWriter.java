package GarmeVik;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.util.Map;

/**
 * Writes an answer's values into a session: each path of the session's element map to the
 * attribute its JSON value names (an object or array as its JSON text).
 */
public class ResponseWriter {
  private static final ObjectMapper JSON = new ObjectMapper();
  private final Session session;

  ResponseWriter(Session session) {
    this.session = session;
  }

  void write(String body) throws DefinitionException {
    try {
      JsonNode answer = JSON.readTree(body);
      // The session must hold a map under "elementMap"; without one this fails before any value is
      // read.
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) session.getAttribute("elementMap")).entrySet()) {
        JsonNode node = answer;
        // A key of "/json/id" reads the field id of the answer.
        for (String step : entry.getKey().toString().replaceFirst("^/json/", "").split("/")) {
          node = node.path(step);
        }
        // Missing and null values leave the attribute as it was.
        if (!node.isMissingNode() && !node.isNull()) {
          // Map values are JSON strings: "\"fileId\"" names the attribute fileId. A value that is
          // not JSON throws here as a DefinitionException.
          session.setAttribute(JSON.readTree(entry.getValue().toString()).asText(), node.isValueNode() ? node.asText() : node.toString());
        }
      }
    } catch (IOException e) {
      throw new DefinitionException("The answer is not JSON: " + e.getMessage(), 0, e);
    }
  }
}
