package GarmeVik;

/**
 * A stored procedure that makes one Drive request: its parameters and JSON body from the call's
 * inputs (buildParams, buildBody), its outputs from the answer (handleResult).
 */
public abstract class BaseCommand implements CommandHandler, Callback {
  protected final JsonRequestBuilder body = new JsonRequestBuilder();
  protected CommandRequest request;
  protected QueryOptions context;
  protected ServerInfo userInfo;
  protected boolean supportsAllDrives;

  /** Reads the call's settings, then builds its request's parameters and body. */
  public void initialize(CommandRequest request) throws DefinitionException {
    this.request = request;
    this.context = request.getOptions();
    // Order matters: context must be set before ServerInfo is made from it, and request before
    // buildParams, since addParameter writes to it.
    this.userInfo = new ServerInfo(context);
    // SupportsAllDrives is false unless the call gives it.
    this.supportsAllDrives = StringUtils.toBoolean(request.getParam("SupportsAllDrives"), false);
    buildParams(request);
    buildBody(request);
  }

  /** Builds the request, sends it, and hands the answer to handleResult. */
  @Override
  public void execute(CommandRequest request) throws DefinitionException {
    // Every execute rebuilds the request from the call's inputs.
    initialize(request);
    RequestExecutor executor = new RequestExecutor(FileEntities.create(context, userInfo), FileEntities.create(request, this));
    // An empty JSON object is sent as no body at all.
    executor.setBody(body.toString().equals("{}") ? "" : body.toString());
    executor.setMethod(getMethod());
    executor.execute();
  }

  /** The request's method: the procedure's own, unless the command chooses another. */
  protected String getMethod() {
    return null;
  }

  @Override
  public void buildParams(CommandRequest request) throws DefinitionException {
  }

  @Override
  public void buildBody(CommandRequest request) throws DefinitionException {
  }

  @Override
  public String getName() {
    return null;
  }

  /** Adds a parameter of the request; a required one without a value is an error of the action. */
  protected void addParameter(String name, String value, boolean required, String action) throws DefinitionException {
    // An optional parameter without a value is still added.
    if (required && StringUtils.isEmpty(value)) {
      throw ErrorFactory.create("{0} needs a value for {1}.", action, name);
    }
    addParameter(name, value);
  }

  protected void addParameter(String name, String value) {
    request.addParameter(name, value);
  }

  /** The parents of a new item in the body: the comma-separated ids given, if any. */
  protected void setParents(String ids) throws DefinitionException {
    if (!StringUtils.isEmpty(ids)) {
      // Each id is trimmed and written at its own index: "a, b" gives parents[0] = a and
      // parents[1] = b.
      String[] parents = StringUtils.split(ids, ",");
      for (int i = 0; i < parents.length; i++) {
        body.set("/json/parents[" + i + "]", parents[i].trim(), JsonOperation.SET);
      }
    }
  }

  /** A failed request fails the call. */
  protected void handleError(DefinitionException error) throws DefinitionException {
    // The error is rethrown unchanged.
    throw error;
  }
}
