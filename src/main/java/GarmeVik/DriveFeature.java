package GarmeVik;

/** A stored procedure that reads information of the Drive service into the session. */
public abstract class DriveFeature implements ExtraInfoFeature {
  protected QueryOptions connection;
  protected String requestUrl;

  /** Takes the connection the session runs on. */
  public void prepare(Session session) throws DefinitionException {
    connection = session.getOptions();
  }

  @Override
  public void addElements(Session session) throws DefinitionException {
  }

  /** Runs the feature's steps on a session. */
  public void run(Session session) throws DefinitionException {
    // prepare runs first so connection is set before the other steps run.
    prepare(session);
    addElements(session);
    buildRequest(session);
    applyExtraInfo(session);
    finish(session);
  }
}
