package GarmeVik;

/** Where a stream writes bytes to. */
interface ByteSink {
  /**
   * Writes the first len bytes of the array.
   */
  void writeBytes(byte[] bytes, int len) throws StreamException;

  void flushBuffer() throws StreamException;

  void finish(boolean closeOutput) throws StreamException;
}
