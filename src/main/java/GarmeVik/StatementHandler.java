/*
 * The operations a session's statement runner offers: running statements and requests into
 * ExecutionResults, transaction control, lifecycle steps, and fetching or releasing a request's
 * results. Every method may throw any Exception, so each call needs its own failure handling.
 */
package GarmeVik;

/** Runs the statements of a session, system queries among them. */
interface StatementHandler {
  ExecutionResult executeStatement(Statement statement) throws Exception;

  ExecutionResult executeRequest(Request request) throws Exception;

  ExecutionResult runStatement(Statement statement) throws Exception;

  void setSession(Session session);

  boolean isSessionBusy() throws Exception;

  void setReadOnly(boolean readOnly) throws Exception;

  void reset() throws Exception;

  void flush() throws Exception;

  void commit() throws Exception;

  void setIsolationLevel(int isolationLevel) throws Exception;

  void rollback() throws Exception;

  Request createRequest(Statement statement) throws Exception;

  ResultPage fetchResult(Request request) throws Exception;

  /** The rows of an INFORMATION_SCHEMA view the request's statement reads. */
  QueryResult executeSystemQuery(Request request, FetchOptions options, int size) throws Exception;

  void close() throws Exception;

  void open() throws Exception;

  void prepare() throws Exception;

  StatementHandler getParent() throws Exception;

  void release(Request request) throws Exception;
}
