package GarmeVik;

/**
 * How a value is written into a JSON body: as text (STRING, SET), a number (NUMBER, LONG), a
 * boolean, a JSON value as written (OBJECT, RAW), or a field's own kind.
 */
public enum JsonOperation {
  /**
   * The order matters: JsonRequestBuilder.add and FilterUtils.jsonTypeFor use these ordinals.
   */
  STRING, NUMBER, BOOLEAN, OBJECT, FIELD, NESTED_FIELD, SET, LONG, RAW
}
