package GarmeVik;

/** The tables that list Drive files: Files and the views over it. */
public final class FileEntities {
  /** How a date and time is written in a Drive query (RFC 3339, UTC). */
  public static final String VALUE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

  private static final String[] NAMES = {"Files", "Folders", "Docs", "Sheets", "Photos", "Videos"};

  private FileEntities() {}

  public static boolean isFileEntity(String name) {
    return StringUtils.inArray(NAMES, name, true);
  }

  /** A request to a Google URL, sent where the connection's URL setting points. */
  public static HttpRequest create(QueryOptions options, String url) {
    return new HttpRequest(RequestFactory.createUrl(options, url), null);
  }
}
