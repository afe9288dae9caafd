package GarmeVik;

/** The server a connection talks to, as the connection knows it: its one database and the connection's user. */
public class ServerInfo {
  private final QueryOptions options;

  ServerInfo(QueryOptions options) {
    this.options = options;
  }

  String getDatabaseName() {
    // The same catalog for every connection; the options are not read.
    return ConnectionHandle.CATALOG;
  }

  /** The User setting; empty when the connection signs in with a token only. */
  String getUserName() {
    // Never null, so callers need no null check.
    return StringUtils.nullToEmpty(options.getProperty("User"));
  }
}
