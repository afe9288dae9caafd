/*
 * Pairs a statement with the session it runs in. Both are fixed when the request is built and
 * returned as given.
 */
package GarmeVik;

/** A statement to run in a session. */
class StatementRequest implements Request {
  private final Session session;
  private final Statement statement;

  StatementRequest(Session session, Statement statement) {
    this.session = session;
    this.statement = statement;
  }

  Session getSession() {
    return session;
  }

  @Override
  public Statement getStatement() {
    return statement;
  }
}
