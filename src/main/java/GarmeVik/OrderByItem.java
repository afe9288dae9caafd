package GarmeVik;

/** An item of an ORDER BY: a column, or the label of a SELECT item, and its direction. */
public class OrderByItem {
  private final ColumnReference reference;
  private final SortDirection direction;

  public OrderByItem(String column, SortDirection direction) {
    this(new ColumnReference(column), direction);
  }

  public OrderByItem(ColumnReference reference, SortDirection direction) {
    this.reference = reference;
    this.direction = direction;
  }

  /**
   * Only the name; a table qualifier stays in getReference, which QueryRunner tests to tell labels
   * from columns.
   */
  public String getColumn() {
    return reference.getColumnName();
  }

  public ColumnReference getReference() {
    return reference;
  }

  public SortDirection getDirection() {
    return direction;
  }
}
