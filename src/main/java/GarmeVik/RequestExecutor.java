package GarmeVik;

/** Sends a command's request: the procedure's method and path, its parameters and body; the answer goes to its context. */
public class RequestExecutor {
  private final DriveService service;
  private final ResponseContext context;
  /**
   * The body is empty and the content type is JSON unless they are set before execute.
   */
  private String body = "";
  /**
   * While null, the procedure's own method is used.
   */
  private String method;
  private String contentType = "application/json";

  RequestExecutor(DriveService service, ResponseContext context) {
    this.service = service;
    this.context = context;
  }

  void setBody(String body) {
    this.body = body;
  }

  /** Another method than the procedure's own, such as PATCH for a DeleteResource that trashes. */
  void setMethod(String method) {
    this.method = method;
  }

  void setContentType(String contentType) {
    this.contentType = contentType;
  }

  void execute() throws DefinitionException {
    CommandRequest request = context.getRequest();
    // The procedure's parameters go into the URL. The body is set separately.
    HttpRequest http = service.request(DriveRequestFactory.procedureUrl(request.getProcedure(), request.getParameters()));
    http.setBody(body);
    http.setContentType(contentType);
    http.send(method != null ? method : DriveRequestFactory.procedureMethod(request.getProcedure()));
    // The answer is handed over only after the request has been sent.
    context.answer(http.responseBody);
  }
}
