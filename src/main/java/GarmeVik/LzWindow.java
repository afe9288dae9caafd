package GarmeVik;

/**
 * The LZ window of LzmaDecoder: the decoded bytes of a stream of known size, which later literals
 * and matches read back.
 */
public final class LzWindow {
  private final byte[] buffer;
  private int pos;

  public LzWindow(int size) {
    // The size is the full decoded length, and nothing past it is ever written.
    buffer = new byte[size];
  }

  public void init() {
    pos = 0;
  }

  public boolean hasMore() {
    return pos < buffer.length;
  }

  public int getPosition() {
    return pos;
  }

  /** The byte dist + 1 places back; before the first byte, 0. */
  public int peekByte(int dist) {
    int at = pos - dist - 1;
    // Distance 0 is the last byte written.
    return at < 0 ? 0 : buffer[at] & 0xFF;
  }

  public void writeByte(byte b) {
    // Call this only while hasMore is true; a write past the end throws
    // ArrayIndexOutOfBoundsException.
    buffer[pos++] = b;
  }

  public void writeMatch(int dist, int len) throws LzmaDataException {
    // The match must start within the bytes already written; it reads dist + 1 places back.
    if (dist < 0 || dist >= pos) {
      throw new LzmaDataException();
    }
    // Copying byte by byte lets a match overlap its own output. For example, dist 0 and len 4
    // after "a" give "aaaaa". A length past the buffer end is cut short.
    for (int end = Math.min(pos + len, buffer.length); pos < end; pos++) {
      buffer[pos] = buffer[pos - dist - 1];
    }
  }

  /** The bytes decoded so far. */
  public byte[] toByteArray() {
    return java.util.Arrays.copyOf(buffer, pos);
  }
}
