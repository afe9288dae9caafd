package GarmeVik;

/** The tables that list Drive files: Files and the views over it. */
public final class FileEntities {
  /** How a date and time is written in a Drive query (RFC 3339, UTC). */
  public static final String VALUE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

  /**
   * The third argument of inArray is true, so "files" counts as a file entity too.
   */
  private static final String[] NAMES = {"Files", "Folders", "Docs", "Sheets", "Photos", "Videos"};

  private FileEntities() {}

  public static boolean isFileEntity(String name) {
    return StringUtils.inArray(NAMES, name, true);
  }

  /** A request to a Google URL, sent where the connection's URL setting points. */
  public static HttpRequest create(QueryOptions options, String url) {
    // With a null handler, send passes no answer on, and the caller reads it from the request.
    return new HttpRequest(RequestFactory.createUrl(options, url), null);
  }

  /** The Drive API as a connection reaches it, for its user. */
  public static DriveService create(QueryOptions options, ServerInfo server) {
    return new DriveService(options, server);
  }

  /** Where the answer of a command's request goes. */
  public static ResponseContext create(CommandRequest request, Callback callback) {
    return new ResponseContext(request, callback);
  }

  /** A writer of an answer into a session. */
  public static ResponseWriter create(Session session, String namespace) {
    return new ResponseWriter(session);
  }

  public static RequestBuilder builder(QueryOptions options, String url) {
    return new RequestBuilder(options, url);
  }

  public static ResponseCallback callback(CommandRequest context, ChangeHandler handler) {
    return new ResponseCallback(context, handler);
  }
}
