package GarmeVik;

/** The answer of an HTTP request, which it sends as a POST when created. */
public class HttpResponse {
  private final HttpRequest request;

  public HttpResponse(HttpRequest request) throws DefinitionException {
    this.request = request;
    // The request is sent here. An error status throws from the constructor, and the request's
    // handler is never called.
    request.exchange("POST");
  }

  public String getContentType() {
    return request.responseType;
  }

  String getBody() {
    return request.responseBody;
  }
}
