package GarmeVik;

/** A system query whose rows come from the connection's metadata. */
abstract class MetadataQuery extends SystemQuery {
  protected final ConnectionHandle connection;

  MetadataQuery(ConnectionHandle connection, SystemRows rows) {
    super(rows);
    this.connection = connection;
  }

  /** The name of a column's type, as its script gives it. */
  static String typeName(ColumnDefinition column) {
    return StringUtils.coalesce(column.getProperty("xs:type"), "string");
  }

  /** Takes a key column of a table, with its place in the table's key. */
  interface KeyVisitor {
    void visit(TableInfo table, ColumnDefinition key, int seq);
  }

  /** Each key column (of those the second part names) of each table (of those the first part names). */
  protected void keys(KeyVisitor visitor) throws DefinitionException {
    for (TableInfo table : tables()) {
      int seq = 0;
      for (ColumnDefinition key : connection.getKeys(table.getTableName())) {
        if (StringUtils.matchesPattern(key.getName(), secondPart)) {
          visitor.visit(table, key, ++seq);
        }
      }
    }
  }

  /** The tables and views named by the first part (all of them when it is not given). */
  protected TableInfo[] tables(String... types) throws DefinitionException {
    return connection.getTables(firstPart, types.length == 0 ? null : types).getTables();
  }
}
