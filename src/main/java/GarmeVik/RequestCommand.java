package GarmeVik;

/** A GET request whose answer a response writer reads. */
public class RequestCommand {
  private final HttpRequest request;
  private final ResponseWriter response;

  RequestCommand(HttpRequest request, ResponseWriter response) {
    this.request = request;
    this.response = response;
  }

  /**
   * The answer is written only after the GET has been sent.
   */
  void execute() throws DefinitionException {
    request.send("GET");
    response.write(request.responseBody);
  }
}
