package GarmeVik;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** A statement prepared on the driver's connection once its query is known. */
public class PreparedCommand {
  final DataConnection connection;
  PreparedStatement statement;

  PreparedCommand(DataConnection connection) {
    this.connection = connection;
  }

  /**
   * statement stays null until a query is prepared; close then does nothing.
   */
  public void close() throws SQLException {
    if (statement != null) {
      statement.close();
    }
  }
}
