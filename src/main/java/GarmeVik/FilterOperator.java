package GarmeVik;

/** How a response filter compares an element's value. */
public enum FilterOperator {
  /**
   * The only operator: the element's value must equal the filter's value.
   */
  EQUALS
}
