package GarmeVik;

/** Takes the answer of a command's request. */
public interface Callback {
  /** Reads the outputs from the request's answer (request.getResponse()) and finishes the call. */
  void handleResult(CommandRequest request) throws DefinitionException;
}
