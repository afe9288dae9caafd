package GarmeVik;

/**
 * A query of a system table: its rows in the table's columns, the statement it answers, and the
 * parts of the table's name (after its own) that narrow it, such as a table name.
 */
abstract class SystemQuery {
  protected final SystemRows rows;
  protected SqlCommand command;
  protected String firstPart;
  protected String secondPart;
  protected LogSink logger;
  protected String schemaName;

  SystemQuery(SystemRows rows) {
    this.rows = rows;
  }

  void setCommand(SqlCommand command) {
    this.command = command;
  }

  /** Readies the query once its command and parts are set. */
  void init() throws Exception {
  }

  void setFirstPart(String firstPart) {
    this.firstPart = firstPart;
  }

  void setSecondPart(String secondPart) {
    this.secondPart = secondPart;
  }

  void setLogger(LogSink logger) {
    this.logger = logger;
  }

  void setSchemaName(String schemaName) {
    this.schemaName = schemaName;
  }

  /** Adds the table's rows. */
  protected abstract void fill() throws Exception;

  QueryResult run() throws Exception {
    fill();
    return new QueryResult(rows.getColumns(), rows.getRows());
  }
}
