package GarmeVik;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Builds a JSON request body from paths such as "/json/name", "/json/owners[0]/emailAddress" or
 * "/json/consolidationStrategy/none"; the "/json" root is the body itself.
 */
public class JsonRequestBuilder {
  private static final ObjectMapper JSON = new ObjectMapper();
  private final ObjectNode root = JSON.createObjectNode();
  private boolean formatted;

  public void setFormatted(boolean formatted) {
    this.formatted = formatted;
  }

  /** Sets a value of the kind numbered as in JsonOperation. */
  public void add(String path, String value, int kind) throws DefinitionException {
    set(path, value, JsonOperation.values()[kind]);
  }

  public void set(String path, String value, JsonOperation kind) throws DefinitionException {
    // "/json/a/b" gives the steps a and b.
    String[] steps = path.replaceFirst("^/json/?", "").split("/");
    JsonNode parent = root;
    for (int i = 0; i < steps.length - 1; i++) {
      parent = child(parent, steps[i]);
    }
    String last = steps[steps.length - 1];
    JsonNode node;
    try {
      switch (kind) {
        // Parsed as BigDecimal, so "12.50" keeps its scale; text that is not a number becomes the
        // error below.
        case NUMBER: case LONG: node = JSON.getNodeFactory().numberNode(new java.math.BigDecimal(value)); break;
        // Text that toBoolean cannot read becomes false.
        case BOOLEAN: node = JSON.getNodeFactory().booleanNode(StringUtils.toBoolean(value, false)); break;
        // The value must be JSON text, which is inserted as parsed.
        case OBJECT: case RAW: node = JSON.readTree(value); break;
        // Every other kind is written as a string, and a null value as JSON null.
        default: node = value == null ? JSON.getNodeFactory().nullNode() : JSON.getNodeFactory().textNode(value);
      }
    } catch (JsonProcessingException | NumberFormatException e) {
      throw ErrorFactory.create("'{0}' is not a valid value for {1}.", value, path);
    }
    int index = indexOf(last);
    if (index >= 0) {
      // "owners[2]" fills indexes 0 and 1 with nulls, then sets index 2.
      arrayFor(parent, last, index, false).set(index, node);
    } else {
      ((ObjectNode) parent).set(last, node);
    }
  }

  private static JsonNode child(JsonNode parent, String step) {
    int index = indexOf(step);
    // An inner step "name[n]" fills the array with empty objects up to index n. A plain step
    // reuses its object, or creates it.
    return index >= 0 ? arrayFor(parent, step, index, true).get(index) : ((ObjectNode) parent).with(step);
  }

  /** The n of a step "name[n]", or -1 for a plain step. */
  private static int indexOf(String step) {
    // "owners[12]" gives 12. Indexes here count from 0, unlike JsonPathReader's.
    return step.matches(".*\\[\\d+\\]") ? Integer.parseInt(step.replaceAll(".*\\[(\\d+)\\]", "$1")) : -1;
  }

  /** The array of a step "name[n]", grown to hold index n with empty objects or nulls. */
  private static ArrayNode arrayFor(JsonNode parent, String step, int index, boolean objects) {
    ArrayNode array = ((ObjectNode) parent).withArray(step.substring(0, step.indexOf('[')));
    while (array.size() <= index) {
      if (objects) {
        array.addObject();
      } else {
        array.addNull();
      }
    }
    return array;
  }

  @Override
  public String toString() {
    // Indented output when formatted is set, otherwise compact.
    return formatted ? root.toPrettyString() : root.toString();
  }
}
