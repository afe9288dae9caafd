package GarmeVik;

/** The Drive API as a connection reaches it: requests to Google's URLs, sent where the URL setting points. */
public class DriveService {
  private final QueryOptions options;
  private final Session session;

  DriveService(QueryOptions options, Session session) {
    this.options = options;
    this.session = session;
  }

  HttpRequest request(String url) {
    return new HttpRequest(RequestFactory.createUrl(options, url), null);
  }
}
