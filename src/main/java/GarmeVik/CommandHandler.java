package GarmeVik;

/** A stored procedure run as one command: its request built from the call's inputs. */
public interface CommandHandler {
  /**
   * Runs the command whose request has been built; the outputs go to the request's results.
   */
  void execute(CommandRequest request) throws DefinitionException;

  /** Adds the request's path and query parameters. */
  void buildParams(CommandRequest request) throws DefinitionException;

  /** Writes the request's JSON body. */
  void buildBody(CommandRequest request) throws DefinitionException;

  /** The name the command logs under; null for its procedure's. */
  String getName();
}
