package GarmeVik;

/** A cursor over the rows of a source, up to a number of rows (-1: all of them). */
abstract class CursorNode {
  protected final QueryNode source;
  /**
   * A limit of 10 stops at index 9, even when the source has more rows.
   */
  private final int limit;

  CursorNode(QueryNode source, int limit) {
    this.source = source;
    this.limit = limit;
  }

  protected abstract CursorPosition currentValue();

  protected abstract void advanceCursor();

  public abstract void onOpen() throws Exception;

  public abstract void close() throws Exception;

  public abstract void next() throws Exception;

  boolean hasRow() {
    CursorPosition position = currentValue();
    // A null position means there is no row, so no current row.
    return position != null && position.getIndex() < source.size() && (limit < 0 || position.getIndex() < limit);
  }

  Row getRow() {
    // Only valid when hasRow is true.
    return source.get(currentValue().getIndex());
  }
}
