package GarmeVik;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads a JSON answer: each element under a repeat path becomes the current row of the row writer
 * (its values flattened by path) and goes to the processor; nextPageToken is kept. A repeat path
 * may go through arrays ("/json/comments/replies": the replies of every comment); the element map
 * then reads a path such as "/json/comments/id" from the element's own comment.
 */
public class ResponseHandler {
  private static final ObjectMapper JSON = new ObjectMapper();
  private final RowWriter row;
  private final RowProcessor processor;
  private final String[] roots;
  /** The element the processor is turning into a row. */
  JsonNode element;

  public ResponseHandler(RowWriter row, RowProcessor processor, String... roots) {
    this.row = row;
    this.processor = processor;
    this.roots = roots;
  }

  public void handle(String body) throws DefinitionException {
    JsonNode answer;
    try {
      answer = JSON.readTree(body);
    } catch (IOException e) {
      throw new DefinitionException("The answer is not JSON: " + e.getMessage(), 0, e);
    }
    // asText(null) gives null when there is no nextPageToken, which marks the last page.
    row.setNextPageToken(answer.path("nextPageToken").asText(null));
    for (String root : roots) {
      // "/json/comments/replies" gives the steps comments and replies. "/json" gives [""], which
      // is taken as no steps: the whole answer is one element.
      String[] steps = root.replaceFirst("^/json/?", "").split("/");
      collect(answer, "/json", steps[0].isEmpty() ? new String[0] : steps, 0, new HashMap<>());
    }
  }

  /** Walks down the steps of a repeat path, through every element of the arrays on the way. */
  private void collect(JsonNode node, String path, String[] steps, int step, Map<String, JsonNode> ancestors) throws DefinitionException {
    // Arrays are gone through without using up a step. Their elements keep the array's path.
    if (node.isArray()) {
      for (JsonNode element : node) {
        collect(element, path, steps, step, ancestors);
      }
    } else if (node.isObject()) {
      // Each level is put again on the way down. At accept, every path therefore holds this
      // element's own ancestors, not a sibling's.
      ancestors.put(path, node);
      // A value or a missing node under a step ends the walk without a row.
      if (step == steps.length) {
        accept(node, ancestors);
      } else {
        collect(node.path(steps[step]), path + "/" + steps[step], steps, step + 1, ancestors);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private void accept(JsonNode element, Map<String, JsonNode> ancestors) throws DefinitionException {
    RowData data = new RowData();
    flatten("", element, data);
    Object map = row.getObject("elementMap");
    if (map instanceof Hashtable) {
      for (Map.Entry<String, String> entry : ((Hashtable<String, String>) map).entrySet()) {
        String path = entry.getKey();
        String from = "/json";
        for (String ancestor : ancestors.keySet()) {
          // The longest ancestor that prefixes the path wins, so "/json/comments/id" is read from
          // the element's own comment.
          if (path.startsWith(ancestor + "/") && ancestor.length() > from.length()) {
            from = ancestor;
          }
        }
        JsonNode node = at(ancestors.get(from), path.substring(from.length() + 1));
        // A missing path leaves the column unset. An array reached from the answer root is not
        // written, while one reached from a nearer ancestor is written as JSON.
        if (!node.isMissingNode() && (!node.isArray() || !from.equals("/json"))) {
          data.set(entry.getValue(), node.isValueNode() ? node.asText() : node.toString());
        }
      }
    }
    // The row is started and element is set before the processor runs, since the processor reads
    // both.
    row.startRow(data);
    this.element = element;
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
      // A JSON null is stored as null, not as "null".
      data.set(path, node.isNull() ? null : node.asText());
      return;
    }
    if (!path.isEmpty()) {
      // Containers also go in as their JSON. For an array of plain values this is replaced below
      // by the joined list.
      data.set(path, node.toString());
    }
    if (node.isArray()) {
      StringBuilder joined = new StringBuilder();
      boolean plain = true;
      for (int i = 0; i < node.size(); i++) {
        flatten(path + "." + i, node.get(i), data);
        plain &= node.get(i).isValueNode();
        // ["a","b"] gives "a,b" under the path, "a" at path.0 and "b" at path.1. An empty array
        // gives "".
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
