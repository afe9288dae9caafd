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

  /** The tables and views named by the first part (all of them when it is not given). */
  protected TableInfo[] tables(String... types) throws DefinitionException {
    return connection.getTables(firstPart, types.length == 0 ? null : types).getTables();
  }
}
