package GarmeVik;

/** The settings a statement runs with: the connection's, under their property names, in any case. */
public class QueryOptions {
  private final ConnectionSettings settings;
  private final LogSink log;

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

  public LogSink getLog() {
    return log;
  }
}
