package GarmeVik;

import java.util.List;

/** One side of a condition, resolved: the column and its name, or the value(s). */
public class FilterValue {
  /**
   * Set together with value by FilterUtils.resolveColumn, where value is the column's name.
   */
  public ColumnDefinition column;
  public String value;
  /**
   * Set only for an IN list; value is left as it was.
   */
  private List<String> values;

  public ColumnDefinition getColumn() {
    return column;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  /** The values of an IN list; null for a single value. */
  public List<String> getValues() {
    return values;
  }

  public void setValues(List<String> values) {
    this.values = values;
  }
}
