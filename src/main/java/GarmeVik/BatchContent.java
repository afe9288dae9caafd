package GarmeVik;

import java.util.UUID;

/**
 * The multipart/mixed body of a batch request: one application/http part for each request, its
 * Content-ID taken from the request's own Content-ID header.
 */
public class BatchContent {
  /**
   * A random boundary with the hyphens removed, so it is unlikely to appear in a part's text.
   */
  private final String boundary = "batch_" + UUID.randomUUID().toString().replace("-", "");
  private final StringBuilder body = new StringBuilder();

  public void addPart(String httpMessage) {
    body.append("--").append(boundary).append("\r\nContent-Type: application/http\r\n");
    for (String line : httpMessage.split("\r\n")) {
      if (line.startsWith("Content-ID:")) {
        // Only the Content-ID line is copied into the part header, its value wrapped in angle
        // brackets.
        body.append("Content-ID: <").append(line.substring("Content-ID:".length()).trim()).append(">\r\n");
      }
    }
    body.append("\r\n").append(httpMessage).append("\r\n");
  }

  public void writeTo(HttpRequest request) {
    request.setContentType("multipart/mixed; boundary=" + boundary);
    // The closing delimiter is added here, so parts added after writeTo are not sent.
    request.setBody(body + "--" + boundary + "--\r\n");
  }
}
