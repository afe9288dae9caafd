package GarmeVik;

import java.util.List;

/** The rows a window function runs over, by their place in the result, in the window's order. */
class EvaluationScope {
  private final List<Integer> rows;

  EvaluationScope(List<Integer> rows) {
    this.rows = rows;
  }

  int getRowCount() {
    return rows.size();
  }

  List<Integer> getRows() {
    return rows;
  }
}
