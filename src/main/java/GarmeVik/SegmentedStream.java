package GarmeVik;

/**
 * Buffered stream that reads from a source and writes to a sink in blocks,
 * optionally with length prefixes.
 *
 * <br>
 * <br>
 *
 */
abstract class SegmentedStream extends StreamBase implements ByteSource, ByteSink {
  /**
   * Max. Block size for processing
   */
  protected static final int BLOCK_SIZE = 131072;

  /**
   * Remaining limit for the stream or -1 if unlimited.
   */
  private long remaining = 0;

  /**
   * Determines if this stream has size prefixed data.
   */
  private boolean sizePrefixed = false;

  /**
   * Source of data
   */
  private ByteSource source = null;

  /**
   * Determines if a header is needed
   */
  private boolean needsHeader = true;

  /**
   * Destination of data
   */
  private ByteSink sink = null;

  /**
   * Cached block for chunking
   */
  private ByteQueue pending = new ByteQueue();

  /**
   * Data buffer
   */
  protected byte[] buffer = new byte[BLOCK_SIZE];

  /**
   * Read position for the buffer
   */
  protected int readPos = 0;

  /**
   * Buffer length
   */
  protected int bufferLength = 0;

  /**
   * Create an instance of SegmentedStream
   */
  public SegmentedStream() {
    this.remaining = 0;
    this.sizePrefixed = false;
    this.source = null;
    this.needsHeader = true;
    this.sink = null;

    this.readPos = 0;
    this.bufferLength = 0;

    this.pending.clear();
  }

  /**
   * The stream is always ready for reading and writing
   */
  @Override
  public boolean isReady() {
    return true;
  }

  /**
   * Returns the current fillSize.
   *
   * @return The current fillSize.
   */
  public abstract int fillSize();

  /**
   * Set the limit for the stream or -1 if unlimited.
   *
   * @param limit
   *          The limit of the stream
   */
  public void setLimit(long limit) {
    // Every negative limit is normalized to -1, meaning unlimited.
    if (limit < 0)
      limit = -1;

    this.remaining = limit;
  }

  /**
   * Sets the flag indicating that the underlying source will be prefixed with
   * the size of the datagram.
   *
   * @param sizePrefixed
   *          The sizePrefixed to set.
   */
  public void setSizePrefixed(boolean sizePrefixed) {
    this.sizePrefixed = sizePrefixed;
  }

  /**
   * Sets the value of source.
   *
   * @param source
   *          The source to set.
   */
  public void setSource(ByteSource source) {
    this.source = source;
  }

  public void setSink(ByteSink sink) {
    this.sink = sink;
  }

  /**
   * Returns the value of limit.
   *
   * @return The value of limit.
   */
  protected long getLimit() {
    return remaining;
  }

  /**
   * Returns the value of sizePrefixed.
   *
   * @return The value of sizePrefixed.
   */
  protected boolean isSizePrefixed() {
    return sizePrefixed;
  }

  /**
   * Returns true if this stream has a valid source set.
   *
   * @return true if this stream has a valid source set.
   */
  protected boolean hasSource() {
    return (source != null);
  }

  /**
   * Returns true if this stream has a valid sink set.
   *
   * @return true if this stream has a valid sink set.
   */
  protected boolean hasSink() {
    return (sink != null);
  }

  @Override
  public int readByte() throws StreamException {
    // The buffer is refilled only once it is exhausted; a refill giving zero bytes signals EOF.
    if (readPos >= bufferLength) {
      fillBuffer();

      // EOF
      if (bufferLength == 0)
        return -1;
    }

    // Read a byte of data
    return (buffer[readPos++] & 0xff);
  }

  @Override
  public int readBytes(byte[] bytes, int len) throws StreamException {
    // Read the first byte to init the pool
    int value = readByte();
    // -1 is returned only when no byte at all is available; a later EOF returns the partial count
    // instead.
    if (value == -1)
      return value;

    bytes[0] = (byte) value;
    int pos = 1;
    len--;

    while (len > 0) {
      // We must refill the pool
      if (readPos >= bufferLength) {
        fillBuffer();

        // EOF
        if (bufferLength == 0)
          return pos;
      }

      // How many bytes do we need to read
      int offset = (len < bufferLength - readPos ? len : bufferLength - readPos);
      Platform.arraycopy(buffer, readPos, bytes, pos, offset);

      len -= offset;
      readPos += offset;
      pos += offset;
    }

    // We have read a full set
    return pos;
  }

  public void reset() {
    // Pan head back
    this.readPos = 0;
  }

  @Override
  public void writeBytes(byte[] bytes, int len) throws StreamException {
    int pos = 0;
    while (len > 0) {
      // Store in the write buffer
      if (bufferLength >= BLOCK_SIZE)
        flushBuffer();

      // Write what we can to the buffer
      int size = Platform.min(len, BLOCK_SIZE - bufferLength);
      Platform.arraycopy(bytes, pos, buffer, bufferLength, size);
      bufferLength += size;
      len -= size;
      pos += size;
    }
  }

  /**
   * The buffered data is drained first, then the sink is flushed, so the sink sees the committed
   * data.
   */
  @Override
  public void flushBuffer() throws StreamException {
    // Commit the data
    drain();
    sink.flushBuffer();
  }

  @Override
  public void finish(boolean closeOutput) throws StreamException {
    // Commit the data
    flushBuffer();
    writeTrailer();

    // If any data remains flush those bytes now
    if (pending.size() > 0) {
      // Get the size
      ByteQueue pool = new ByteQueue();
      int used = pending.size();

      // Write the length prefix, then the pending data
      StreamBase.writeLength(pool, used, false);
      sink.writeBytes(pool.getBuffer(), pool.size());
      sink.writeBytes(pending.getBuffer(), pending.size());
      pending.clear();
    }

    // The sink is finished only when asked, so a shared output can stay open.
    if (closeOutput)
      sink.finish(closeOutput);
  }

  // *****************************************************************************
  // Protected Methods
  // *****************************************************************************

  /**
   * Loads the data from the stream into the pool of data available for reading.
   *
   * @throws StreamException
   *           Thrown if an error occurs while reading from the stream.
   */
  protected abstract void fillBuffer() throws StreamException;

  /**
   * Reads data from the source, honouring the current limit.
   *
   * @return The number of bytes read, or a negative value if none.
   * @throws StreamException
   *           Thrown if a stream error occurs while reading the data.
   */
  protected int readFromSource(byte[] bytes, int len) throws StreamException {
    // No data to read
    if (source == null)
      throw new StreamException(105, Platform.errorText(105));

    // Do we need to read the size from the data stream before
    // we read the information
    while (isSizePrefixed() && isClientMode() && getLimit() == 0)
      readSizeHeader();

    // If we have a limit we need to temporarily treat this as
    // an array or string and read as much as possible into it.
    if (getLimit() >= 0)
      len = (len < getLimit() ? len : (int) getLimit());

    // Determine how much we can read
    if (len <= 0)
      return -1;

    // Finally read all the data
    int nRead = source.readBytes(bytes, len);

    // Do we need to watch for a limit?
    if (nRead >= 0 && getLimit() >= 0) {
      // Only successful reads count against the limit, and a segment used up to zero triggers the
      // next header.
      setLimit(getLimit() - nRead);

      // Limit used up, read the next size header
      if (getLimit() == 0)
        readSizeHeader();
    }

    return nRead;
  }

  /**
   * Write the pending data to the output. NOTE: Only the data stream is flushed
   * should the caller do the same with the attached output stream
   *
   * @throws StreamException
   *           If an error occurs while writing to the stream
   */
  protected abstract void drain() throws StreamException;

  /**
   * Write trailer information if necessary.
   *
   * @throws StreamException
   *           If an error occurs while writing to the queue
   */
  protected void writeTrailer() throws StreamException {
    // Override to implement trailer information, default is
    // to do nothing
  }

  /**
   * Write the data as a chunk into the output.
   *
   * @param bytes
   *          The array of bytes to write.
   * @param len
   *          The length of the byte array.
   */
  protected void writeChunk(byte[] bytes, int len) throws StreamException {
    // Do we need to write out the header?
    if (needsHeader) {
      // The header and preamble go out once, before the first chunk.
      ByteQueue hdr = new ByteQueue();

      writeHeader(hdr);
      sink.writeBytes(hdr.getBuffer(), hdr.size());
      pending.clear();

      // In client mode the preamble is queued with the data so it is counted in the
      // length-prefixed chunks.
      if (isClientMode()) {
        pending.append(getPreamble(), getPreambleLength());
      } else {
        sink.writeBytes(getPreamble(), getPreambleLength());
      }

      needsHeader = false;
    }

    // In client mode the data is written in length prefixed chunks
    if (isClientMode()) {
      pending.append(bytes, len);

      // Process while we have data
      while (pending.size() > SegmentedStream.BLOCK_SIZE) {
        // Create the output
        ByteQueue chunk = new ByteQueue();

        // Write the length prefix, then copy the block to the output
        StreamBase.writeLength(chunk, SegmentedStream.BLOCK_SIZE, true);
        sink.writeBytes(chunk.getBuffer(), chunk.size());
        sink.writeBytes(pending.getBuffer(), SegmentedStream.BLOCK_SIZE);
        pending.discard(SegmentedStream.BLOCK_SIZE);
      }
    } else {
      sink.writeBytes(bytes, len);
    }
  }

  // *****************************************************************************
  // Private Methods
  // *****************************************************************************

  /**
   * Simple function to read in the size header
   *
   * @throws StreamException
   *           If an error occurs while processing the stream
   */
  private void readSizeHeader() throws StreamException {
    // Nothing to process
    if (!isClientMode() || !isSizePrefixed() || !hasSource())
      return;

    // Pre-read the format
    byte[] lengthBytes = new byte[5];

    int index = 0;
    int nextByte = source.readByte();
    // The data ends after its last segment: no more headers, and reads give end of stream.
    if (nextByte < 0) {
      setSizePrefixed(false);
      return;
    }

    lengthBytes[index++] = (byte) nextByte;
    // The first byte tells how many more length bytes follow; lengthBytes holds at most five bytes.
    long len = decodeLength(lengthBytes, isClientMode(), true);

    for (int i = 0; i < len; i++) {
      nextByte = source.readByte();
      if (nextByte < 0)
        throw new StreamException(105, Platform.errorText(105));

      lengthBytes[index++] = (byte) nextByte;
    }

    // Set the limit on the stream
    setLimit(decodeLength(lengthBytes, isClientMode(), false));
  }

  /**
   * Write the header byte. In client mode it is 0xC0 with the low six bits of
   * the version, otherwise 0x80 with the low four bits of the version shifted
   * left by two and the low two bits set.
   *
   * @param hdr
   *          The queue to hold the header data.
   *
   */
  private void writeHeader(ByteQueue hdr) {
    if (isClientMode()) {
      byte bits = (byte) (0xC0);

      // Client mode: 0xC0 with the low six bits of the version.
      bits |= (byte) (getVersion() & 0x3F);
      hdr.appendByte(bits);
    } else {
      byte bits = (byte) (0x80);

      // Otherwise: 0x80, the low four bits of the version shifted left by two, and the low two
      // bits set.
      bits |= (byte) ((getVersion() & 0xF) << 2) | (0x03);
      hdr.appendByte(bits);
    }
  }
}
