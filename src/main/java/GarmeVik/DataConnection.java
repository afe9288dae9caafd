package GarmeVik;

import java.sql.Connection;

/** The driver's own JDBC connection, which a statement runs a query of its own through. */
public class DataConnection {
  private final Connection connection;

  public DataConnection(Connection connection) {
    this.connection = connection;
  }

  Connection getConnection() {
    return connection;
  }
}
