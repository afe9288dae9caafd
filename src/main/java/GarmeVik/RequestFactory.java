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
   * under the table's repeat paths (other:repeatelementxpath). Of "/json/comments" and
   * "/json/comments/replies" only the deeper one holds rows: the comments hold the replies.
   */
  @SuppressWarnings("unchecked")
  public static ResponseHandler createHandler(RowWriter row, RowProcessor processor, boolean idLookup) {
    Object roots = row.getObject("relativeXPath");
    // An id lookup, or a table with no repeat paths, reads the whole answer as one element.
    if (idLookup || !(roots instanceof List) || ((List<String>) roots).isEmpty()) {
      return new ResponseHandler(row, processor, "/json");
    }
    List<String> leaves = new java.util.ArrayList<>();
    for (String root : (List<String>) roots) {
      // Keeps only the paths no other path extends. A path listed twice is kept twice.
      if (((List<String>) roots).stream().noneMatch(other -> other.startsWith(root.trim() + "/"))) {
        leaves.add(root.trim());
      }
    }
    return new ResponseHandler(row, processor, leaves.toArray(new String[0]));
  }
}
