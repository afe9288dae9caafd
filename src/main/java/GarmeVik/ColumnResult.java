package GarmeVik;

/** A column of a result, its rows all set to one value before a function fills them. */
class ColumnResult implements FunctionResult {
  private final Object value;
  private final int rowCount;
  private final boolean keep;

  /** The value, the rows it goes to, and whether values already there are kept. */
  ColumnResult(Object value, int rowCount, boolean keep) {
    this.value = value;
    this.rowCount = rowCount;
    this.keep = keep;
  }

  @Override
  public void apply(ResultBuffer result, int index) {
    for (int row = 0; row < rowCount; row++) {
      // Rows are visited by position from 0 to rowCount - 1, so the result must hold that many.
      result.moveTo(row);
      // With keep, only null cells are filled, so values already set stay.
      if (!keep || result.getCell(index).get() == null) {
        result.getCell(index).set(value);
      }
    }
  }
}
