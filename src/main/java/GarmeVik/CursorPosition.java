package GarmeVik;

/** Where a cursor stands in the rows of its source. */
final class CursorPosition {
  private final int index;

  private CursorPosition(int index) {
    this.index = index;
  }

  /**
   * The source is not consulted; every cursor starts at row 0.
   */
  static CursorPosition start(QueryNode source) {
    return new CursorPosition(0);
  }

  /**
   * Stops at source.size(), so advancing past the last row leaves the cursor there instead of
   * moving further.
   */
  CursorPosition advance(QueryNode source) {
    return new CursorPosition(Math.min(index + 1, source.size()));
  }

  int getIndex() {
    return index;
  }
}
