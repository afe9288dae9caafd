package GarmeVik;

/** Hands the answer of a channel's request to its handler, for the call it is for. */
public class ResponseCallback {
  private final CommandRequest context;
  private final ChangeHandler handler;

  ResponseCallback(CommandRequest context, ChangeHandler handler) {
    this.context = context;
    this.handler = handler;
  }

  void onResponse(String body) throws DefinitionException {
    // The response is put on the call first, because the handler reads it from the call.
    context.setResponse(new JsonResponse(body));
    handler.handleResponse(context);
  }
}
