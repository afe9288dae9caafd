/*
 * Turns each key column the connection visits into one KEY_COLUMN_USAGE row, naming the constraint
 * PK_ plus the table name and keeping the column's sequence number.
 */
package GarmeVik;

/** INFORMATION_SCHEMA.KEY_COLUMN_USAGE: the columns of each table's primary key. */
class KeyColumnUsageQuery extends MetadataQuery {
  KeyColumnUsageQuery(ConnectionHandle connection, SystemRows rows) {
    super(connection, rows);
  }

  @Override
  protected void fill() throws DefinitionException {
    keys((table, key, seq) -> rows.add(table.getCatalogName(), table.getSchemaName(), "PK_" + table.getTableName(), table.getCatalogName(),
        table.getSchemaName(), table.getTableName(), key.getName(), seq));
  }
}
