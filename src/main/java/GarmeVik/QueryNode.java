package GarmeVik;

import java.util.List;

/** The rows a step of a plan gives, such as a table's rows or a join's. */
class QueryNode {
  private final List<Row> rows;

  /**
   * The list is kept as given, and get follows its order.
   */
  QueryNode(List<Row> rows) {
    this.rows = rows;
  }

  int size() {
    return rows.size();
  }

  Row get(int index) {
    return rows.get(index);
  }
}
