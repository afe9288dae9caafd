/*
 * Splits a batch answer into parts: set the content and Content-Type, call parse, then read each
 * part's content or Content-ID by index.
 */
package GarmeVik;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** A multipart body read into parts: each part's headers and content. */
public class MultipartBody {
  private String content = "";
  private String contentType = "";
  private final List<String[]> parts = new ArrayList<>();

  public void setContent(String content) {
    this.content = StringUtils.nullToEmpty(content);
  }

  public void setContentType(String contentType) {
    this.contentType = StringUtils.nullToEmpty(contentType);
  }

  public void parse() throws DefinitionException {
    // Takes the boundary parameter, quoted or not; if the pattern does not match, replaceAll
    // leaves the text unchanged, and that equality is how a missing boundary is detected.
    String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
    if (boundary.equals(contentType)) {
      throw ErrorFactory.create("The batch answer is not multipart: {0}", contentType);
    }
    parts.clear();
    // Each delimiter, with the line break before it, starts a part; the preamble before the first
    // one is blank and the piece after the closing delimiter begins with --, so both are skipped.
    for (String part : content.split("\r?\n?--" + Pattern.quote(boundary))) {
      String trimmed = part.replaceFirst("^\r?\n", "");
      if (trimmed.isBlank() || trimmed.startsWith("--")) {
        continue;
      }
      // The first blank line ends the headers; a part without one gets empty content.
      String[] split = trimmed.split("\r?\n\r?\n", 2);
      parts.add(new String[] {split[0], split.length > 1 ? split[1] : ""});
    }
  }

  public int getPartCount() {
    return parts.size();
  }

  public String getPartContent(int index) {
    return parts.get(index)[1];
  }

  /** The Content-ID of a part without its angle brackets, or null. */
  public String getPartContentId(int index) {
    for (String line : parts.get(index)[0].split("\r?\n")) {
      if (line.toLowerCase().startsWith("content-id:")) {
        return line.substring("content-id:".length()).trim().replaceAll("^<|>$", "");
      }
    }
    return null;
  }
}
