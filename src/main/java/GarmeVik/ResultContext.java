package GarmeVik;

/** Where a table request puts its rows, with the settings it runs with and the page it asks for. */
public class ResultContext {
  private final QueryOptions options;
  private final RowWriter rowWriter;
  private String pageToken;

  public ResultContext(QueryOptions options, RowWriter rowWriter) {
    this.options = options;
    this.rowWriter = rowWriter;
  }

  public RowWriter getRowWriter() {
    return rowWriter;
  }

  public QueryOptions getSettings() {
    return options;
  }

  public Session getSession() {
    // A new Session on every call, built on this context's options.
    return new Session(options);
  }

  /** The nextPageToken of the page before; null for the first page. */
  public String getPageToken() {
    return pageToken;
  }

  /**
   * Set to the previous page's nextPageToken to ask for the next page.
   */
  public void setPageToken(String pageToken) {
    this.pageToken = pageToken;
  }
}
