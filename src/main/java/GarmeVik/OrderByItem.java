package GarmeVik;

/** A column of an ORDER BY and its direction. */
public class OrderByItem {
  private final String column;
  private final SortDirection direction;

  public OrderByItem(String column, SortDirection direction) {
    this.column = column;
    this.direction = direction;
  }

  public String getColumn() {
    return column;
  }

  public SortDirection getDirection() {
    return direction;
  }
}
