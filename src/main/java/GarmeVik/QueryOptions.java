package GarmeVik;

import java.util.Hashtable;

/** The settings a statement runs with: the connection's, under their property names, in any case. */
public class QueryOptions {
  private final ConnectionSettings settings;
  private final Hashtable<String, String> overrides = new Hashtable<>();
  private final LogSink log;

  public QueryOptions(ConnectionSettings settings, LogSink log) {
    this.settings = settings;
    this.log = log;
  }

  public String getProperty(String name) {
    String value = overrides.get(name.toLowerCase());
    return value != null ? value : settings.get(name);
  }

  /** Sets a value for this statement only. */
  public void setProperty(String name, String value) {
    overrides.put(name.toLowerCase(), value);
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
