/*
 * Sends the request's method to its URL through FileEntities with the connection's options, and
 * returns nothing from the response.
 */
package GarmeVik;

/** Sends a Drive request. */
public class DriveRequestRunner {
  private final DriveRequest request;

  public DriveRequestRunner(DriveRequest request) {
    this.request = request;
  }

  public void run() throws DefinitionException {
    FileEntities.create(request.options, request.url).send(request.method);
  }
}
