package GarmeVik;

import java.util.Map;
import java.util.TreeMap;

/**
 * The connection session a statement runs in: the options of the connection (whose own options
 * are a session too), and the attributes a call sets.
 */
public class Session {
  private final QueryOptions options;
  /**
   * Attribute names ignore case, so "Foo" and "foo" are one attribute.
   */
  private final Map<String, Object> attributes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  public Session(QueryOptions options) {
    this.options = options;
  }

  /** The session of the connection's own options. */
  protected Session() {
    // Only a subclass that is also a QueryOptions can use this; any other subclass fails the cast
    // when it is built.
    this.options = (QueryOptions) this;
  }

  public QueryOptions getOptions() {
    return options;
  }

  public void setAttribute(String name, Object value) {
    attributes.put(name, value);
  }

  public Object getAttribute(String name) {
    return attributes.get(name);
  }
}
