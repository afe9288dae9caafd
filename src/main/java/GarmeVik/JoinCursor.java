package GarmeVik;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins each row of its left cursor with the rows of the joined table that meet the ON condition;
 * a LEFT join keeps a left row that meets none, with an empty right side.
 */
class JoinCursor {
  private final CursorContext context;

  JoinCursor(CursorContext context) {
    this.context = context;
  }

  JoinType getJoinType() {
    return context.getJoinType();
  }

  protected Row joinRows(Row lRow, Row rRow) {
    return lRow.join(rRow);
  }

  /** The joined row of a pair that meets the ON condition, else null. */
  protected Row fetchRow(Row lRow, Row rRow, Row outer) throws Exception {
    Row joined = joinRows(lRow, rRow);
    return context.matches(joined) == TriState.TRUE ? joined : null;
  }

  /** The rows a left row joins to; an empty right side only when it joins to no row. */
  public void collectRows(Row lRow, List<Row> rows) throws Exception {
    Row unmatched = null;
    QueryNode right = context.getRight();
    for (int i = 0; i < right.size(); i++) {
      Row row = fetchRow(lRow, right.get(i), null);
      // A joined row that ends in null is held back, and is added only when the left row joins to
      // no other row.
      if (row != null && row.get(row.size() - 1) == null) {
        unmatched = row;
      } else if (row != null) {
        rows.add(row);
      }
    }
    // rows must be empty on entry, or the empty right side is never added.
    if (rows.isEmpty() && unmatched != null) {
      rows.add(unmatched);
    }
  }

  /** Every joined row, walking the left cursor. */
  List<Row> rows() throws Exception {
    List<Row> joined = new ArrayList<>();
    CursorNode left = context.getLeft();
    // onOpen must come before the first hasRow.
    left.onOpen();
    for (; left.hasRow(); left.next()) {
      List<Row> rows = new ArrayList<>();
      collectRows(left.getRow(), rows);
      joined.addAll(rows);
    }
    left.close();
    return joined;
  }
}
