package GarmeVik;

/** INFORMATION_SCHEMA.STATISTICS: the key index of each table, a row per key column. */
class StatisticsQuery extends MetadataQuery {
  StatisticsQuery(ConnectionHandle connection, SystemRows rows) {
    super(connection, rows);
  }

  @Override
  protected void fill() throws DefinitionException {
    for (TableInfo table : tables()) {
      int seq = 0;
      for (ColumnDefinition key : connection.getKeys(table.getTableName())) {
        if (StringUtils.matchesPattern(key.getName(), secondPart)) {
          rows.add(table.getCatalogName(), table.getSchemaName(), table.getTableName(), false, "PK_" + table.getTableName(), ++seq, key.getName(), "A");
        }
      }
    }
  }
}
