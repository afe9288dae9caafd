package GarmeVik;

import java.util.ArrayList;
import java.util.List;

/** Keeps one column's values of the rows of the current batch. */
class DefaultBatchCell implements BatchCell {
  private final BatchCursor cursor;
  private final List<Object> values = new ArrayList<>();
  /**
   * Stays -1 until setColumnName finds the column; acceptRow before that fails on row[-1].
   */
  private int column = -1;

  DefaultBatchCell(BatchCursor cursor) {
    this.cursor = cursor;
  }

  @Override
  public void setColumnName(String columnName) throws DefinitionException {
    column = cursor.getMetadata().indexOf(columnName);
    if (column < 0) {
      throw ErrorFactory.create("Invalid column name '{0}'.", columnName);
    }
  }

  @Override
  public void acceptRow(Object[] row) {
    values.add(row[column]);
  }

  /** The values taken since the last call, in row order. */
  List<Object> takeValues() {
    // Copied before clearing, so the returned list is not emptied along with the buffer.
    List<Object> taken = new ArrayList<>(values);
    values.clear();
    return taken;
  }
}
