package GarmeVik;

/** A cursor that reads rows a batch at a time and hands each row to the cells listening to it. */
interface BatchCursor {
  int getBatchSize() throws Exception;

  /** Reads the next batch; whether it held a row. */
  boolean hasMore() throws Exception;

  Object getObject(int column) throws Exception;

  Object getValueAt(int row, int column) throws Exception;

  ResultMetaData getMetadata();

  BatchCell borrowCell(String columnName) throws Exception;

  /**
   * Each listening cell is given the rows the cursor reads.
   */
  void addListener(BatchCell cellListener);
}
