package GarmeVik;

/** A cursor that reads another's rows, with the columns they have. */
abstract class CursorBase {
  private final ResultCursor cursor;
  protected final ResultMetaData metaData;
  /**
   * When false, closing this one leaves the underlying cursor open for its owner.
   */
  private final boolean closesCursor;

  /** The cursor it reads, the rows' columns, and whether closing it closes that cursor too. */
  CursorBase(ResultCursor cursor, ResultMetaData metaData, boolean closesCursor) {
    this.cursor = cursor;
    this.metaData = metaData;
    this.closesCursor = closesCursor;
  }

  ResultCursor getCursor() {
    return cursor;
  }

  ColumnInfo[] getColumns() {
    return metaData.getColumns();
  }
}
