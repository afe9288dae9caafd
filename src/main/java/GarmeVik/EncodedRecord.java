package GarmeVik;

/**
 * A record encoded as its type byte, a flags byte (bit 0: critical), a length byte and its fields;
 * decoded records parse their fields on first use.
 */
abstract class EncodedRecord {
  protected OutputBuffer output;
  private int type;
  private boolean critical;
  private byte[] body = CryptoConstants.EMPTY_BYTES;
  private int readPos;
  private boolean decoded = true;

  protected void initialize(int type, boolean critical) {
    this.type = type;
    this.critical = critical;
  }

  protected abstract void writeFields(OutputBuffer buf) throws CryptoException;

  protected abstract void parseFields() throws CryptoException;

  public byte[] encode() throws CryptoException {
    ensureDecoded();
    OutputBuffer fields = new OutputBuffer();
    writeFields(fields);
    OutputBuffer buf = new OutputBuffer();
    buf.write(type);
    buf.write(critical ? 1 : 0);
    buf.write(fields.size());
    buf.writeBytes(fields.toByteArray());
    return buf.toByteArray();
  }

  public void decode(byte[] data) throws CryptoException {
    if (data.length < 3 || (data[0] & 0xFF) != type || (data[2] & 0xFF) != data.length - 3) {
      throw new CryptoException(5, "Not an encoded record of type " + type);
    }
    critical = (data[1] & 1) != 0;
    body = java.util.Arrays.copyOfRange(data, 3, data.length);
    readPos = 0;
    decoded = false;
  }

  protected void ensureDecoded() {
    if (!decoded) {
      decoded = true;
      try {
        parseFields();
      } catch (CryptoException e) {
        throw new IllegalStateException(e.getMessage(), e);
      }
    }
  }

  protected void writeInt(OutputBuffer buf, int value, int size) {
    for (int shift = 8 * (size - 1); shift >= 0; shift -= 8) {
      buf.write(value >> shift);
    }
  }

  protected int readInt(int size) throws CryptoException {
    if (readPos + size > body.length) {
      throw new CryptoException(6, "Record of type " + type + " is too short");
    }
    int value = ByteUtils.toInt(body, readPos, size);
    readPos += size;
    return value;
  }

  @Override
  public String toString() {
    output = new OutputBuffer();
    output.append("Type: " + type + (critical ? " (critical)" : ""));
    return output.getText();
  }
}
