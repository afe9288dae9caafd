package GarmeVik;

import java.util.List;

/** A query to run: its SQL, with a ? for each of its values, and the values (text, or null). */
public class QueryDefinition {
  final String sql;
  /**
   * Bound to the ? marks in order; the list is kept, not copied.
   */
  final List<String> parameters;

  public QueryDefinition(String sql, List<String> parameters) {
    this.sql = sql;
    this.parameters = parameters;
  }
}
