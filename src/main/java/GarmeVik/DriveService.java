package GarmeVik;

/** The Drive API as a connection reaches it: requests to Google's URLs, sent where the URL setting points. */
public class DriveService {
  private final QueryOptions options;
  private final ServerInfo server;

  DriveService(QueryOptions options, ServerInfo server) {
    this.options = options;
    this.server = server;
  }

  HttpRequest request(String url) {
    return new HttpRequest(RequestFactory.createUrl(options, url), null);
  }
}
