package GarmeVik;

/** INFORMATION_SCHEMA.User: the connection's user. */
class UsersQuery extends SystemQuery {
  private final ServerInfo server;

  UsersQuery(ServerInfo server, SystemRows rows) {
    super(rows);
    this.server = server;
  }

  @Override
  protected void fill() {
    rows.add("%", server.getUserName());
  }
}
