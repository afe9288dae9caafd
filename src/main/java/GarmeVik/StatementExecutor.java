package GarmeVik;

/** Runs a statement's SELECT through the driver, in a session. */
class StatementExecutor {
  private Session session;

  void setSession(Session session) {
    this.session = session;
  }

  ExecutionResult execute(Request request) throws DefinitionException {
    return execute(request.getStatement());
  }

  ExecutionResult execute(Statement statement) throws DefinitionException {
    // setSession must come first; the session's options run the query.
    return new ExecutionResult(QueryRunner.run(statement.getCommand().getSql(), session.getOptions(), null));
  }
}
