package GarmeVik;

/** Where a command's answer goes: the call it is for, and the command that reads it. */
public class ResponseContext {
  private final CommandRequest request;
  private final Callback callback;

  ResponseContext(CommandRequest request, Callback callback) {
    this.request = request;
    this.callback = callback;
  }

  CommandRequest getRequest() {
    return request;
  }

  /** Hands an answer to the command. */
  void answer(String body) throws DefinitionException {
    // The response is set before the callback runs, because the callback reads it from the
    // request.
    request.setResponse(new JsonResponse(body));
    callback.handleResult(request);
  }
}
