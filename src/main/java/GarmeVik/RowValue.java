/*
 * One value of a key row, kept with its column's SQL type. Equality and hash use only the value,
 * so equal values match even when their types differ.
 */
package GarmeVik;

import java.util.Objects;

/** One value of a key row, with its column's SQL type. */
class RowValue implements KeyValue {
  private final Object value;
  private final int type;

  RowValue(Object value, int type, QueryOptions options) {
    this.value = value;
    this.type = type;
  }

  @Override
  public boolean isNull() {
    return value == null;
  }

  @Override
  public Object getValue() {
    return value;
  }

  @Override
  public boolean equals(Object other) {
    // Objects.equals treats two nulls as equal, so NULL keys match each other.
    return other instanceof RowValue && Objects.equals(value, ((RowValue) other).value);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(value);
  }
}
