package GarmeVik;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/** The MIME types of the file views: which files Folders, Docs, Sheets, Photos and Videos show. */
public final class MimeTypes {
  static final String FOLDER = "application/vnd.google-apps.folder";
  static final String SHORTCUT = "application/vnd.google-apps.shortcut";
  /**
   * Insertion order is kept, and names returns the views in that order.
   */
  private static final Map<String, String[]> TYPES = new LinkedHashMap<>();

  static {
    TYPES.put("Folders", new String[] {FOLDER});
    TYPES.put("Docs", new String[] {"application/vnd.google-apps.document"});
    TYPES.put("Sheets", new String[] {"application/vnd.google-apps.spreadsheet"});
    TYPES.put("Photos", new String[] {"image/jpeg", "image/png", "image/gif", "image/bmp", "image/webp", "image/tiff", "image/heic", "image/svg+xml"});
    TYPES.put("Videos", new String[] {"video/mp4", "video/quicktime", "video/x-msvideo", "video/webm", "video/mpeg", "video/x-matroska", "video/3gpp", "video/x-ms-wmv"});
  }

  private MimeTypes() {}

  public static String[] names() {
    // Each call returns a new array.
    return TYPES.keySet().toArray(new String[0]);
  }

  public static String[] entityNames() {
    return names();
  }

  /** The MIME types of a view, or null for a name that is not one. */
  public static String[] typesFor(String name) {
    for (Map.Entry<String, String[]> entry : TYPES.entrySet()) {
      // Case is ignored. The map's own array is returned, so a caller that changes it changes the
      // view.
      if (entry.getKey().equalsIgnoreCase(name)) {
        return entry.getValue();
      }
    }
    return null;
  }

  /** A regular expression that the MIME types of a view match. */
  public static String forEntity(String name) {
    StringBuilder regex = new StringBuilder();
    // An unknown name makes typesFor return null, so this throws NullPointerException.
    for (String type : typesFor(name)) {
      // Each type is quoted so that + and . match literally, as in "image/svg+xml".
      regex.append(regex.length() == 0 ? "" : "|").append(Pattern.quote(type));
    }
    return regex.toString();
  }
}
