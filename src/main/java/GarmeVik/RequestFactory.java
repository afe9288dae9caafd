package GarmeVik;

import java.util.List;

/** Makes the URL and the answer handler of a table request. */
public final class RequestFactory {
  private RequestFactory() {}

  /** The URL with its scheme and host replaced by the connection's URL setting, when one is set. */
  public static RequestUrl createUrl(QueryOptions options, String url) {
    String base = options.getProperty("URL");
    if (!StringUtils.isEmpty(base)) {
      url = base.replaceAll("/+$", "") + url.replaceFirst("^https?://[^/]+", "");
    }
    return new RequestUrl(url, options);
  }

  /**
   * The handler of a table's answer: a lookup by id answers one element, a listing the elements
   * under the table's repeat path (other:repeatelementxpath).
   */
  @SuppressWarnings("unchecked")
  public static ResponseHandler createHandler(RowWriter row, RowProcessor processor, boolean idLookup) {
    Object roots = row.getObject("relativeXPath");
    String root = idLookup || !(roots instanceof List) || ((List<String>) roots).isEmpty() ? "/json" : ((List<String>) roots).get(0);
    return new ResponseHandler(row, processor, root);
  }
}
