package GarmeVik;

/** INFORMATION_SCHEMA.COLLATIONS: the one the driver compares text by, without regard to case. */
class CollationsQuery extends SystemQuery {
  CollationsQuery(SystemRows rows) {
    super(rows);
  }

  @Override
  protected void fill() {
    // Values in column order: name, character set, id, default, compiled, sort length.
    rows.add("utf8_general_ci", "utf8", 33, "Yes", "Yes", 1);
  }
}
