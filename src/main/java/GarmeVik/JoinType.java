package GarmeVik;

/** How a table is joined to the tables before it. */
enum JoinType {
  /**
   * LEFT keeps a left row that matches no row, with an empty right side.
   */
  INNER, LEFT
}
