/*
 * Runs one query over a connection and keeps the prepared command and its result cursor, so that
 * close can release them, cursor first and then command.
 */
package GarmeVik;

public class ConnectionHolder
{

  private final DataConnection connection;
  private final QueryDefinition queryFactory;
  private PreparedCommand statement;
  private ResultCursor resultSet;

  public ConnectionHolder(DataConnection connection, QueryDefinition queryFactory)
  {
      this.connection = connection;
      this.queryFactory = queryFactory;
  }

  public ResultCursor execute(CommandExecutor connectionHandler) throws Exception
  {
    // Both objects are stored in fields before returning, so close can release them even if the
    // caller drops the returned cursor.
    this.statement = connectionHandler.prepare(new CommandRequest(this.connection, 1));
    this.resultSet = connectionHandler.execute(this.statement, this.queryFactory, 0);
    return this.resultSet;
  }

  // Closes quietly; failures while closing are ignored.
  public void close()
  {
    if (this.resultSet != null)
    {
      try
      {
          this.resultSet.close();
      }
      catch (Exception exc)
      {
      }
    }
    if (this.statement != null)
    {
      try
      {
          this.statement.close();
      }
      catch (Exception exc)
      {
      }
    }
  }
}
