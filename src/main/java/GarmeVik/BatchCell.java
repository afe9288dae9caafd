package GarmeVik;

/** Takes one column's value of each row a batch cursor reads. */
interface BatchCell {
  void setColumnName(String columnName) throws Exception;

  /**
   * Called once for each row the cursor reads.
   */
  void acceptRow(Object[] row) throws Exception;
}
