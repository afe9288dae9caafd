package GarmeVik;

/** A stored procedure that reads information of the service into the session, step by step. */
public interface ExtraInfoFeature {
  /** Adds what the answer is read by, such as the session's element map. */
  void addElements(Session session) throws DefinitionException;

  /**
   * Builds the request that applyExtraInfo sends.
   */
  void buildRequest(Session session) throws DefinitionException;

  /** Sends the request; its answer's values become the session's attributes. */
  void applyExtraInfo(Session session) throws DefinitionException;

  void finish(Session session) throws DefinitionException;

  String getNamespace();
}
