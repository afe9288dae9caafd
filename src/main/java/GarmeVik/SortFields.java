/*
 * Sorts plan rows in place by each field in turn. A later field only breaks ties left by earlier
 * ones.
 */
package GarmeVik;

import java.util.Comparator;
import java.util.List;

/** The columns a cursor orders its rows by, ascending. */
class SortFields {
  private final List<ColumnSlot> fields;

  SortFields(List<ColumnSlot> fields) {
    this.fields = fields;
  }

  void sort(List<Row> rows) {
    // This starts from an order that finds every pair equal. With no fields, the stable sort keeps
    // the rows as they are.
    Comparator<Row> order = (a, b) -> 0;
    for (ColumnSlot field : fields) {
      order = order.thenComparing((a, b) -> QueryRunner.compareValues(field.evaluate(a), field.evaluate(b)));
    }
    rows.sort(order);
  }
}
