package GarmeVik;

/** Reads the body of an HTTP answer as text. */
public class ResponseReader {
  public String readString(HttpResponse response) {
    // The body is returned as the response holds it.
    return response.getBody();
  }
}
