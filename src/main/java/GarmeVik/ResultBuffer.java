package GarmeVik;

import java.util.List;

/** The value rows of a result, with a current row whose cells functions write. */
class ResultBuffer {
  private final List<Object[]> rows;
  private int current;

  ResultBuffer(List<Object[]> rows) {
    this.rows = rows;
  }

  /**
   * Not checked here. A row out of range fails at getCell.
   */
  void moveTo(int row) {
    current = row;
  }

  Value getCell(int index) {
    // The Value gets the row array and the index, not a copy of the cell.
    return new Value(rows.get(current), index);
  }
}
