package GarmeVik;

/** INFORMATION_SCHEMA.TABLES: the tables, views and system tables. */
class TablesQuery extends MetadataQuery {
  TablesQuery(ConnectionHandle connection, SystemRows rows) {
    super(connection, rows);
  }

  @Override
  protected void fill() throws DefinitionException {
    for (TableInfo table : tables()) {
      rows.add(table.getCatalogName(), table.getSchemaName(), table.getTableName(), table.getTableType(), table.getDescription());
    }
  }
}
