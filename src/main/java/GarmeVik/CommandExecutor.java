package GarmeVik;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Prepares and runs queries through the driver's own connection. */
public class CommandExecutor {
  public PreparedCommand prepare(CommandRequest request) {
    return new PreparedCommand(request.connection);
  }

  /** Runs a query with its values; its rows are read a fetch size at a time (0: as the cursor's reader chooses). */
  public ResultCursor execute(PreparedCommand command, QueryDefinition query, int fetchSize) throws SQLException {
    PreparedStatement statement = command.connection.getConnection().prepareStatement(query.sql);
    // Kept on the command, which then holds the statement its cursor reads from.
    command.statement = statement;
    for (int i = 0; i < query.parameters.size(); i++) {
      // Every parameter is bound as a string; JDBC indexes start at 1, so the first value fills
      // the first "?".
      statement.setString(i + 1, query.parameters.get(i));
    }
    return new ResultCursor(statement.executeQuery(), fetchSize);
  }
}
