/*
 * Holds a row's values in the order they were added, so a KeyTuple built by iterating it keeps
 * that column order.
 */
package GarmeVik;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A row of keys kept as a list. */
class ListRow implements ValueRow {
  private final List<RowValue> values = new ArrayList<>();

  @Override
  public void add(RowValue value) {
    values.add(value);
  }

  @Override
  public int size() {
    return values.size();
  }

  @Override
  public Iterator<RowValue> iterator() {
    return values.iterator();
  }
}
