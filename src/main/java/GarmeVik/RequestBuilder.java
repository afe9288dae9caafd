package GarmeVik;

/** A request to one Google URL with the connection's settings (token, the URL setting's host). */
public class RequestBuilder {
  private final QueryOptions options;
  private final String url;

  RequestBuilder(QueryOptions options, String url) {
    this.options = options;
    this.url = url;
  }

  /**
   * ResourceReader calls this for every send, so each send gets its own request.
   */
  HttpRequest build() {
    return FileEntities.create(options, url);
  }
}
