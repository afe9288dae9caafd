package GarmeVik;

/** An operation that produces the rows of a request itself, e.g. through batch requests. */
public interface QueryOperation {
  /**
   * Rows go to result; nothing is returned.
   */
  void initialize(QueryOptions options, QueryContext source, ResultContext result) throws DefinitionException;
}
