package GarmeVik;

/** How a value is written into a JSON body: as text, number, boolean, object, or a field's own kind. */
public enum JsonOperation {
  STRING, NUMBER, BOOLEAN, OBJECT, FIELD, NESTED_FIELD
}
