/*
 * Sends one HTTP request to a Google URL and keeps its answer for the caller. The caller sets the
 * body, content type and headers first, then calls send or exchange; the status, content type,
 * headers and body of the answer then sit in fields, which HttpResponse and send's handler read. A
 * status of 400 or above becomes an HttpError, after the answer has been logged.
 */
package GarmeVik;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * An HTTP request to Google with the connection's bearer token (OAuthAccessToken). Its answer
 * goes to its ResponseHandler; an error answer becomes an error with Drive's message.
 */
public class HttpRequest {
  private static final ObjectMapper JSON = new ObjectMapper();
  private final RequestUrl url;
  private final ResponseHandler handler;
  private byte[] body = new byte[0];
  private String contentType = "application/json";
  private final java.util.Map<String, String> headers = new java.util.LinkedHashMap<>();
  /**
   * Stays empty until exchange has run, so getResponseHeader returns null before then.
   */
  private java.util.Map<String, java.util.List<String>> responseHeaders = java.util.Map.of();
  /**
   * Status, content type and body text of the last answer, filled in by exchange.
   */
  int status;
  String responseType;
  String responseBody;
  byte[] responseBytes;

  /** A failed request: its status, and Drive's message. */
  static final class HttpError extends DefinitionException {
    final int status;

    HttpError(int status, String message) {
      super(message, status, null);
      this.status = status;
    }
  }

  public HttpRequest(RequestUrl url, ResponseHandler handler) {
    this.url = url;
    this.handler = handler;
  }

  public void setBody(String body) {
    setBody(body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
  }

  public void setBody(byte[] body) {
    this.body = body;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  /** A header of the request, such as the Content-Range of an upload's chunk. */
  public void setHeader(String name, String value) {
    headers.put(name, value);
  }

  /** A header of the answer, or null. */
  public String getResponseHeader(String name) {
    for (java.util.Map.Entry<String, java.util.List<String>> header : responseHeaders.entrySet()) {
      if (name.equalsIgnoreCase(header.getKey())) {
        // When a header comes more than once, only its first value is returned.
        return header.getValue().get(0);
      }
    }
    return null;
  }

  /** Sends the request with this method (MERGE is sent as PATCH) and hands the answer on. */
  public void send(String method) throws DefinitionException {
    exchange(method.equals("MERGE") ? "PATCH" : method);
    if (handler != null) {
      handler.handle(responseBody);
    }
  }

  void exchange(String method) throws DefinitionException {
    LogSink log = url.options.getLog();
    // Any {Name} left in the URL is a key the statement never gave. For example,
    // ".../files/{FileId}/permissions" fails with a message that names ResourceId.
    java.util.regex.Matcher missing = java.util.regex.Pattern.compile("\\{(\\w+)\\}").matcher(url.url);
    if (missing.find()) {
      // A permission's file is its ResourceId column.
      String column = missing.group(1).equals("FileId") && url.url.contains("/permissions") ? "ResourceId" : missing.group(1);
      throw ErrorFactory.create("A value for {0} is required: give it in the WHERE clause.", column);
    }
    try {
      HttpURLConnection connection = (HttpURLConnection) URI.create(url.url).toURL().openConnection();
      // HttpURLConnection does not accept PATCH as a method, so PATCH goes out as a POST with an
      // override header.
      connection.setRequestMethod(method.equals("PATCH") ? "POST" : method);
      if (method.equals("PATCH")) {
        connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
      }
      // Without a token, the header is just "Bearer " and the server's refusal arrives as an
      // HttpError.
      connection.setRequestProperty("Authorization", "Bearer " + StringUtils.nullToEmpty(url.options.getProperty("OAuthAccessToken")));
      // An upload's 308 (Resume Incomplete) is an answer, not a redirect.
      connection.setInstanceFollowRedirects(false);
      headers.forEach(connection::setRequestProperty);
      // Timeout is in seconds: the default of 60 gives 60000 ms for both connecting and reading.
      connection.setConnectTimeout(url.options.getInt("Timeout", 60) * 1000);
      connection.setReadTimeout(url.options.getInt("Timeout", 60) * 1000);
      if (log != null) {
        log.log(2, "HTTP", "%s %s", method, url.url);
      }
      // The output stream is opened only when there is a body to write or the method needs one.
      // Opening it on a GET would make HttpURLConnection send a POST.
      if (body.length > 0 || method.equals("POST") || method.equals("PATCH")) {
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = connection.getOutputStream()) {
          out.write(body);
        }
      }
      status = connection.getResponseCode();
      responseType = connection.getContentType();
      responseHeaders = connection.getHeaderFields();
      // An error answer is read from the error stream, which can be null; then the body is empty.
      try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
        responseBytes = in == null ? new byte[0] : in.readAllBytes();
        responseBody = new String(responseBytes, StandardCharsets.UTF_8);
      }
      if (log != null) {
        log.log(3, "HTTP", "%d %s", status, responseBody);
      }
    } catch (IOException e) {
      // A failure before any answer carries status 0.
      throw new DefinitionException("The request to " + url.url + " failed: " + e.getMessage(), 0, e);
    }
    if (status >= 400) {
      throw new HttpError(status, "HTTP " + status + ": " + errorMessage(responseBody));
    }
  }

  private static String errorMessage(String body) {
    try {
      JsonNode error = JSON.readTree(body).path("error");
      // Drive's error is either a string or an object holding a message. {"error":{"message":"File
      // not found"}} gives "File not found", and a body with neither form is returned whole.
      return error.isTextual() ? error.asText() : error.path("message").asText(body);
    } catch (IOException e) {
      return body;
    }
  }
}
