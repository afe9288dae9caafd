package GarmeVik;

/** Where a stream reads bytes from. */
interface ByteSource {
  /** The next byte, or -1 at the end. */
  int readByte() throws StreamException;

  /** Reads up to len bytes; returns how many, or -1 at the end. */
  int readBytes(byte[] bytes, int len) throws StreamException;
}
