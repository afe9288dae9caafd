package GarmeVik;

import java.io.ByteArrayOutputStream;

/** Bytes queued for output: appended at the end, discarded from the front. */
class ByteQueue extends ByteArrayOutputStream {
  void clear() {
    reset();
  }

  byte[] getBuffer() {
    // The live array, usually longer than the content; only the first size() bytes are queued.
    return buf;
  }

  void append(byte[] bytes, int len) {
    write(bytes, 0, len);
  }

  void appendByte(byte b) {
    write(b);
  }

  void discard(int len) {
    // Shifts what is left to the front; len must be between 0 and size().
    System.arraycopy(buf, len, buf, 0, count - len);
    count -= len;
  }
}
