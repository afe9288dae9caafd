/*
 * Fills exactly one row: the connection's fixed catalog and schema, the utf8 character set, and
 * utf8_general_ci.
 */
package GarmeVik;

/** INFORMATION_SCHEMA.SCHEMATA: the connection's schema. */
class SchemataQuery extends MetadataQuery {
  SchemataQuery(ConnectionHandle connection, SystemRows rows) {
    super(connection, rows);
  }

  @Override
  protected void fill() {
    rows.add(ConnectionHandle.CATALOG, ConnectionHandle.SCHEMA, "utf8", "utf8_general_ci");
  }
}
