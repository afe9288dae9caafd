package GarmeVik;

import java.util.List;

/**
 * A cursor over connection property definitions. Columns: 0 name, 1 and 2 unused, 3 default value,
 * 4 comma-separated options, 5 description, 6 required ("true" or "false").
 */
public class PropertyDefinitions {
  private final List<String[]> rows;
  private final boolean common;
  /**
   * Starts before the first row, so next must return true before get is called.
   */
  private int row = -1;

  PropertyDefinitions(List<String[]> rows, boolean common) {
    this.rows = rows;
    this.common = common;
  }

  public boolean next() {
    return ++row < rows.size();
  }

  /**
   * Calling get before next, or after next returned false, throws IndexOutOfBoundsException.
   */
  public String get(int column) {
    return rows.get(row)[column];
  }

  /** Whether the current row belongs to every product, so its default is applied. */
  public boolean isCommon() {
    return common;
  }
}
