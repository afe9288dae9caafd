package GarmeVik;

/**
 * A call that sets up or stops a notification channel: its action (the procedure), the URL and
 * JSON body of its request, filled in step by step (WatchProcessor), its answer read by a
 * ChangeHandler.
 */
public abstract class ResourceRequest implements WatchProcessor, ChangeHandler {
  protected final JsonRequestBuilder body = new JsonRequestBuilder();
  protected QueryOptions connection;
  protected String requestUrl;
  protected String action;
  protected boolean supportsAllDrives;
  private CommandRequest context;

  public void setContext(CommandRequest context) {
    this.context = context;
  }

  /** Runs the call: its options, channel fields and parameters, then its request. */
  public void run(CommandRequest context) throws DefinitionException {
    // The order matters: readOptions sets requestUrl and connection, which the later steps use.
    // addQueryParam before it fails on a null requestUrl.
    readOptions(context);
    addChannelFields(context);
    addQueryParams(context);
    begin(context);
  }

  /** Reads the call's action and settings, and the URL its request goes to. */
  @Override
  public void readOptions(CommandRequest context) throws DefinitionException {
    setContext(context);
    action = context.getProcedure();
    connection = context.getOptions();
    supportsAllDrives = StringUtils.toBoolean(context.getParam("SupportsAllDrives"), false);
    // Built with no parameters, so the path placeholders stay until addQueryParam fills them.
    requestUrl = DriveRequestFactory.procedureUrl(action, java.util.List.of());
  }

  /** Fills the path parameter of that name, or adds a query parameter. */
  protected void addQueryParam(String name, String value) {
    // Placeholders are matched in any case, so "fileId" fills "{fileid}".
    if (requestUrl.toLowerCase().contains("{" + name.toLowerCase() + "}")) {
      requestUrl = StringUtils.replaceParameter(requestUrl, name, value);
    } else {
      // The first query parameter gets "?", later ones "&". Values are URL-encoded.
      requestUrl += (requestUrl.contains("?") ? "&" : "?") + name + "=" + StringUtils.urlEncode(value);
    }
  }

  /** A failed request fails the call. */
  protected void handleError(DefinitionException error) throws DefinitionException {
    throw error;
  }

  /** Ends a stop, whose answer has no body: the channel no longer sends notifications. */
  protected void stopChannel(CommandRequest context) {
    // The result is set before finish, so it is part of the finished call.
    context.setResult("Success", "true");
    context.finish();
  }
}
