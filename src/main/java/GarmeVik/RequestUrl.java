package GarmeVik;

/** The URL of a request, with the settings (token, host) it is sent with. */
public class RequestUrl {
  /**
   * createUrl builds these with any host replacement already applied.
   */
  final String url;
  final QueryOptions options;

  RequestUrl(String url, QueryOptions options) {
    this.url = url;
    this.options = options;
  }
}
