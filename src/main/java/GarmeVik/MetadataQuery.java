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
    // A column with no xs:type counts as a string.
    return StringUtils.coalesce(column.getProperty("xs:type"), "string");
  }

  /** A column's description, as its script writes it (desc or description). */
  static String description(ColumnDefinition column) {
    // desc is read before description; when neither is set the result is null.
    return StringUtils.coalesce(column.getProperty("desc"), column.getProperty("description"));
  }

  /** Each key column (of those the second part names) of each table (of those the first part names). */
  protected void keys(ConnectionHandle.KeyVisitor visitor) throws DefinitionException {
    // The second argument is always null here.
    connection.keys(firstPart, null, secondPart, visitor);
  }

  /** The tables and views named by the first part (all of them when it is not given). */
  protected TableInfo[] tables(String... types) throws DefinitionException {
    // Giving no types asks for every type, not for none.
    return connection.getTables(firstPart, types.length == 0 ? null : types).getTables();
  }
}
