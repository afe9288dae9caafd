package GarmeVik;

/** A parameter of a Drive request: a path parameter or a query-string parameter. */
public class QueryParameter {
  public final String name;
  public final String value;

  /**
   * Name and value are kept as given, with no encoding.
   */
  public QueryParameter(String name, String value) {
    this.name = name;
    this.value = value;
  }
}
