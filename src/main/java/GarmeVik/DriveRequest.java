package GarmeVik;

/** A Drive request: its method and URL, sent with the connection's settings. */
public class DriveRequest {
  final QueryOptions options;
  final String method;
  final String url;

  DriveRequest(QueryOptions options, String method, String url) {
    this.options = options;
    this.method = method;
    this.url = url;
  }
}
