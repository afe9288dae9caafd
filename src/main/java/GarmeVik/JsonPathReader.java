package GarmeVik;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;

/**
 * Reads a JSON text by paths such as "/json/permissions", "/json/permissions/[1]/role" (array
 * elements counted from 1) or "/json/nextPageToken".
 */
public class JsonPathReader {
  private static final ObjectMapper JSON = new ObjectMapper();
  private String text;
  private JsonNode root;
  private JsonNode selected;

  public void load(String text) {
    this.text = text;
  }

  public void parse() throws IOException {
    root = JSON.readTree(text);
    selected = root;
  }

  private JsonNode find(String path) {
    JsonNode node = root;
    // The leading "/json" or "/json/" is removed and empty steps are skipped, so "/json" selects
    // the root.
    for (String step : path.replaceFirst("^/json/?", "").split("/")) {
      if (step.isEmpty() || node == null) {
        continue;
      }
      // "[n]" counts from 1, so "[1]" is index 0 and "[0]" finds nothing. After a step that finds
      // nothing, the result stays null.
      node = step.matches("\\[\\d+\\]") ? node.get(Integer.parseInt(step.substring(1, step.length() - 1)) - 1) : node.get(step);
    }
    return node;
  }

  public boolean hasPath(String path) {
    return find(path) != null;
  }

  public void select(String path) {
    selected = find(path);
  }

  public int childCount() {
    // The count of an object's fields or an array's elements; a plain value counts 0.
    return selected == null ? 0 : selected.size();
  }

  /** The selected value as text; an object or array as its JSON. */
  public String getText() {
    // A JSON null also gives null.
    return selected == null || selected.isNull() ? null : selected.isValueNode() ? selected.asText() : selected.toString();
  }
}
