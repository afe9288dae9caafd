package GarmeVik;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads a JSON answer: each element under the repeat path becomes the current row of the row
 * writer (its values flattened by path) and goes to the processor; nextPageToken is kept.
 */
public class ResponseHandler {
  private static final ObjectMapper JSON = new ObjectMapper();
  private final RowWriter row;
  private final RowProcessor processor;
  private final String root;

  public ResponseHandler(RowWriter row, RowProcessor processor, String root) {
    this.row = row;
    this.processor = processor;
    this.root = root;
  }

  public void handle(String body) throws DefinitionException {
    JsonNode answer;
    try {
      answer = JSON.readTree(body);
    } catch (IOException e) {
      throw new DefinitionException("The answer is not JSON: " + e.getMessage(), 0, e);
    }
    row.setNextPageToken(answer.path("nextPageToken").asText(null));
    JsonNode elements = answer;
    for (String step : root.replaceFirst("^/json/?", "").split("/")) {
      elements = step.isEmpty() ? elements : elements.path(step);
    }
    if (elements.isObject()) {
      accept(elements, answer);
    } else {
      for (JsonNode element : elements) {
        accept(element, answer);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private void accept(JsonNode element, JsonNode answer) throws DefinitionException {
    RowData data = new RowData();
    flatten("", element, data);
    Object map = row.getObject("elementMap");
    if (map instanceof Hashtable) {
      for (Map.Entry<String, String> entry : ((Hashtable<String, String>) map).entrySet()) {
        String path = entry.getKey();
        JsonNode node = path.startsWith(root + "/") ? at(element, path.substring(root.length() + 1)) : at(answer, path.replaceFirst("^/json/?", ""));
        if (node != null && !node.isMissingNode() && !node.isArray()) {
          data.set(entry.getValue(), node.isValueNode() ? node.asText() : node.toString());
        } else if (node != null && node.isArray() && path.startsWith(root + "/")) {
          data.set(entry.getValue(), node.toString());
        }
      }
    }
    row.startRow(data);
    processor.processResponse(row);
  }

  private static JsonNode at(JsonNode node, String path) {
    for (String step : path.split("/")) {
      node = node.path(step);
    }
    return node;
  }

  /**
   * Values go in under their dotted path ("owners.0.displayname"); an array of plain values also
   * under its own path, joined by commas, and an object or array as its JSON.
   */
  private static void flatten(String path, JsonNode node, RowData data) {
    if (node.isValueNode()) {
      data.set(path, node.isNull() ? null : node.asText());
      return;
    }
    if (!path.isEmpty()) {
      data.set(path, node.toString());
    }
    if (node.isArray()) {
      StringBuilder joined = new StringBuilder();
      boolean plain = true;
      for (int i = 0; i < node.size(); i++) {
        flatten(path + "." + i, node.get(i), data);
        plain &= node.get(i).isValueNode();
        joined.append(i == 0 ? "" : ",").append(node.get(i).asText());
      }
      if (plain) {
        data.set(path, joined.toString());
      }
    } else {
      for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
        Map.Entry<String, JsonNode> field = it.next();
        flatten(path.isEmpty() ? field.getKey() : path + "." + field.getKey(), field.getValue(), data);
      }
    }
  }
}
