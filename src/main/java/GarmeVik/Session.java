package GarmeVik;

/** The connection session a statement runs in, with the options of the connection. */
public class Session {
  private final QueryOptions options;

  public Session(QueryOptions options) {
    this.options = options;
  }

  public QueryOptions getOptions() {
    return options;
  }
}
