package GarmeVik;

import com.fasterxml.jackson.databind.JsonNode;
import java.util.Iterator;
import java.util.Map;

/**
 * A node of the data a handler works on, as Jackson reads it: an element of an answer, or the
 * inputs of a procedure call, with the path it stands at ("/json/activities"). Its attributes are
 * its fields, found in any case.
 */
public class RawXmlNode {
  final String path;
  final JsonNode node;

  public RawXmlNode(String path, JsonNode node) {
    this.path = path;
    this.node = node;
  }

  /** A field's text (an object or array as its JSON), or null when it is missing or null. */
  public String getAttribute(String name) {
    // The first field whose name matches in any case and whose value is not null wins. For
    // example, "ID" finds "id".
    for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
      Map.Entry<String, JsonNode> field = it.next();
      if (field.getKey().equalsIgnoreCase(name) && !field.getValue().isNull()) {
        // Text values come without quotes. Objects and arrays come as their JSON.
        return field.getValue().isValueNode() ? field.getValue().asText() : field.getValue().toString();
      }
    }
    return null;
  }
}
