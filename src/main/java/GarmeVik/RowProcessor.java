package GarmeVik;

/** Turns the current element of a response into a row. */
public interface RowProcessor {
  /**
   * Sets the column values of row's current element and commits it.
   */
  void processResponse(RowWriter row) throws DefinitionException;
}
