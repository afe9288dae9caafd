package GarmeVik;

/** Sends the request of a table for one page and hands its elements on as rows. */
public interface QueryExecutor {
  /**
   * Returns nothing: the rows go to result.
   */
  void sendRequest(QueryOptions options, QueryContext context, ResultContext result) throws DefinitionException;
}
