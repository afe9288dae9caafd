package GarmeVik;

/** Sends a channel's request and hands an answer with a body to its callback. */
public class ResourceReader {
  private final RequestBuilder builder;
  private final ResponseCallback callback;
  /**
   * Empty by default, so a GET sends an empty body.
   */
  private String content = "";

  ResourceReader(RequestBuilder builder, ResponseCallback callback) {
    this.builder = builder;
    this.callback = callback;
  }

  void setContent(String content) {
    this.content = content;
  }

  /** POSTs the content. */
  void send() throws DefinitionException {
    read("POST");
  }

  /** GETs the resource. */
  void start() throws DefinitionException {
    read("GET");
  }

  private void read(String method) throws DefinitionException {
    HttpRequest request = builder.build();
    request.setBody(content);
    request.send(method);
    // An answer with no body, such as a stop's, never reaches the callback.
    if (!StringUtils.isEmpty(request.responseBody)) {
      callback.onResponse(request.responseBody);
    }
  }
}
