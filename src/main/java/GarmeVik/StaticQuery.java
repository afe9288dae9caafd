package GarmeVik;

/** A system table the driver has no rows for: its columns only. */
class StaticQuery extends SystemQuery {
  StaticQuery(SystemRows rows) {
    super(rows);
  }

  StaticQuery(ColumnDefinition[] columns) {
    super(SystemRows.of(columns));
  }

  /**
   * Adds no rows, so a query sees the columns and an empty result.
   */
  @Override
  protected void fill() {
  }
}
