package GarmeVik;

/**
 * The settings a statement runs with: the connection's, under their property names, in any case;
 * the session of the connection.
 */
public class QueryOptions extends Session {
  private final ConnectionSettings settings;
  private final LogSink log;
  private ConnectionHandle handle;

  public QueryOptions(ConnectionSettings settings, LogSink log) {
    this.settings = settings;
    this.log = log;
  }

  public String getProperty(String name) {
    return settings.get(name);
  }

  public boolean getBoolean(String name, boolean defaultValue) {
    return StringUtils.toBoolean(getProperty(name), defaultValue);
  }

  public int getInt(String name, int defaultValue) {
    return StringUtils.toInt(getProperty(name), defaultValue);
  }

  /** The outputs of a stored procedure (catalog and schema: this driver has one of each). */
  public java.util.List<CommandInfo> getCommands(String catalog, String schema, String procedure) throws DefinitionException {
    // Only output columns, in script order. Catalog and schema are not used, and an unknown
    // procedure fails in forName.
    java.util.List<CommandInfo> commands = new java.util.ArrayList<>();
    for (ColumnDefinition column : Operation.forName(procedure, true).getColumns().getColumns()) {
      if ("output".equals(column.getProperty("ColumnKind"))) {
        commands.add(new CommandInfo(column));
      }
    }
    return commands;
  }

  /** The metadata of the connection the settings are of, with its cache. */
  public synchronized ConnectionHandle getHandle() {
    // Synchronized so that concurrent callers share one handle, made on first use.
    if (handle == null) {
      handle = new ConnectionHandle(this);
    }
    return handle;
  }

  public LogSink getLog() {
    return log;
  }
}
