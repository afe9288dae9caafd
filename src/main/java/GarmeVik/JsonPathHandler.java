package GarmeVik;

import com.fasterxml.jackson.databind.JsonNode;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.Map;

/**
 * Walks a node of a JSON answer depth first and tells a subclass of each field it opens and each
 * object ("}"), array ("]") or value it closes, with the path it stands at, such as
 * "/json/activities/actors/user": the elements of an array add no step. What the subclass works
 * out goes to the row.
 */
class JsonPathHandler {
  protected final RawXmlNode parser;
  protected final StringBuilder currentPath = new StringBuilder();
  /** Whether the walk is inside the node's own path. */
  protected boolean active;
  protected RowWriter row;
  /** An error that an event could not throw, thrown when the walk ends. */
  protected DefinitionException pendingError;
  /**
   * For each open node, the path length before it, restored when the node closes.
   */
  private final Deque<Integer> marks = new ArrayDeque<>();

  public JsonPathHandler(RawXmlNode parser) throws DefinitionException {
    this.parser = parser;
  }

  /** Walks the node, adding what the handler finds to the current row of the writer. */
  public void parse(RowWriter row) throws DefinitionException {
    this.row = row;
    currentPath.setLength(0);
    currentPath.append(parser.path);
    walk(null, parser.node);
    // Events cannot throw, so the first error is kept and thrown only after the whole walk.
    if (pendingError != null) {
      throw pendingError;
    }
  }

  private void walk(String name, JsonNode node) {
    // The mark is pushed before the name is added, so closing the node cuts its name off again.
    marks.push(currentPath.length());
    if (name != null) {
      onOpenTag(name);
    }
    if (node.isObject()) {
      for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
        Map.Entry<String, JsonNode> field = it.next();
        walk(field.getKey(), field.getValue());
      }
      onCloseTag("}");
    } else if (node.isArray()) {
      for (JsonNode element : node) {
        // Array elements pass no name, so they close at the array's own path.
        walk(null, element);
      }
      onCloseTag("]");
    } else {
      // A scalar closes with its own name; a scalar element of an array closes with "".
      onCloseTag(name == null ? "" : name);
    }
  }

  public void onOpenTag(String node) {
    currentPath.append('/').append(node);
    // True when the path so far starts with the node's path: "/json/files" is active at
    // "/json/files/name".
    active = currentPath.indexOf(parser.path) == 0;
  }

  /** Leaves the node that closes: the path is again that of its parent. */
  public void onCloseTag(String node) {
    currentPath.setLength(marks.pop());
  }
}
