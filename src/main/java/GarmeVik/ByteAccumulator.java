package GarmeVik;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** Collects bytes appended one array after another. */
class ByteAccumulator extends ByteArrayOutputStream {
  void append(byte[] bytes) {
    write(bytes, 0, bytes.length);
  }

  byte[] getBytes(int offset, int length) {
    // Copies straight from buf; keep offset + length within size().
    return Arrays.copyOfRange(buf, offset, offset + length);
  }
}
