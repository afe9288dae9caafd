package GarmeVik;

/** INFORMATION_SCHEMA.TABLE_CONSTRAINTS: the primary key of each table that has one. */
class TableConstraintsQuery extends MetadataQuery {
  TableConstraintsQuery(ConnectionHandle connection, SystemRows rows) {
    super(connection, rows);
  }

  @Override
  protected void fill() throws DefinitionException {
    for (TableInfo table : tables()) {
      if (!connection.getKeys(table.getTableName()).isEmpty()) {
        rows.add(table.getCatalogName(), table.getSchemaName(), "PK_" + table.getTableName(), table.getSchemaName(), table.getTableName(), "PRIMARY KEY");
      }
    }
  }
}
