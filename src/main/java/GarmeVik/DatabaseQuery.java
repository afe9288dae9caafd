package GarmeVik;

/** INFORMATION_SCHEMA.db: the database the connection's user reaches. */
class DatabaseQuery extends SystemQuery {
  private final ServerInfo server;

  DatabaseQuery(ServerInfo server, SystemRows rows) {
    super(rows);
    this.server = server;
  }

  @Override
  protected void fill() {
    // Always exactly one row: "%" ahead of the database name and the user name.
    rows.add("%", server.getDatabaseName(), server.getUserName());
  }
}
