/*
 * Output stream whose finish step does nothing unless a subclass overrides it.
 */
package GarmeVik;

import java.io.IOException;
import java.io.OutputStream;

public abstract class FinishableOutputStream extends OutputStream {
  public void finish() throws IOException {}
}
