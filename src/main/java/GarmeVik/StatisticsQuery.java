package GarmeVik;

/** INFORMATION_SCHEMA.STATISTICS: the key index of each table, a row per key column. */
class StatisticsQuery extends MetadataQuery {
  StatisticsQuery(ConnectionHandle connection, SystemRows rows) {
    super(connection, rows);
  }

  @Override
  protected void fill() throws DefinitionException {
    // NON_UNIQUE is false, the index is named PK_ plus the table name, the order is ascending
    // ("A"), and seq is the place the keys callback gives.
    keys((table, key, seq) -> rows.add(table.getCatalogName(), table.getSchemaName(), table.getTableName(), false, "PK_" + table.getTableName(), seq,
        key.getName(), "A"));
  }
}
