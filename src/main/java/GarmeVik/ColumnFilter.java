package GarmeVik;

/** Decides whether a pseudo column of a table is offered. */
public interface ColumnFilter {
  /**
   * True keeps the pseudo column for that table.
   */
  boolean accept(String tableName, String columnName);
}
