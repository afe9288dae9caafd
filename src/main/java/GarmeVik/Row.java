package GarmeVik;

import java.util.Arrays;

/** A row of a plan: the values of each table's row, by the table's level in the join (null for none). */
class Row {
  private final RowData[] parts;

  Row(RowData... parts) {
    this.parts = parts;
  }

  RowData get(int level) {
    // A level past the row's parts reads as null, the same as a table with no matching row.
    return level < parts.length ? parts[level] : null;
  }

  int size() {
    return parts.length;
  }

  /** The row followed by another's parts, or by one empty part when there is none. */
  Row join(Row right) {
    // A null right adds one null part, so a row of 2 parts becomes 3 with the last null and later
    // levels stay in place.
    RowData[] joined = Arrays.copyOf(parts, parts.length + (right == null ? 1 : right.parts.length));
    if (right != null) {
      System.arraycopy(right.parts, 0, joined, parts.length, right.parts.length);
    }
    return new Row(joined);
  }
}
