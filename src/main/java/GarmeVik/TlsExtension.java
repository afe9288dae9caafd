/*
 * Holds one TLS extension as a type code plus its encoded body, with setters that build the body
 * through TlsBuffer and getters that decode it. Most list setters go through writeData, which
 * prefixes the bytes with a one- or two-byte length, and readData reverses that. Single-value
 * forms such as setVersion and setKeyShare store their bytes with no prefix. Each setter also sets
 * type, so the last setter called decides what the extension is.
 */
package GarmeVik;

import java.util.Vector;

class TlsExtension {
  public int type = 0;
  public byte[] data = CryptoConstants.EMPTY_BYTES;

  public TlsExtension() {
  }

  public TlsExtension(int type, byte[] data) {
    this.type = type;
    this.data = data;
  }

  /**
   * Stores data with a length prefix chosen by initialPos: 1 for one byte, 2 for two bytes, any
   * other value for none.
   */
  public TlsExtension(int type, byte[] data, int initialPos) {
    this.type = type;
    writeData(data, initialPos);
  }

  /**
   * Maps the type codes this class uses to readable names; any other code prints as Unknown(n).
   */
  public String typeName() {
    switch(type) {
      case 16 :
        return "ALPN";
      case 51 :
        return "KeyShare";
      case 0 :
        return "ServerName";
      case 35 :
        return "SessionTicket";
      case 57 :
        return "QUICTransportsParameter";
      case 41 :
        return "PreSharedKey";
      case 43 :
        return "SupportedVersions";
      case 44 :
        return "Cookie";
      case 23 :
        return "ExtendedMasterSecret";
      case 13 :
        return "SignatureAlgorithm";
      case 10 :
        return "SupportedGroups";
      default :
        return "Unknown(" + type + ")";
    }
  }

  /**
   * Reads a one-byte length and takes half of it as the number of two-byte versions, so a length
   * of 4 gives two values.
   */
  public int[] getSupportedVersions() {
    if (type == 43) {
      TlsBuffer contentStream = new TlsBuffer(data);
      int[] values = new int[contentStream.readUInt8() / 2];

      for(int i = 0; i < values.length; i++) {
        values[i] = contentStream.readUInt16() & 0xFFFF;
      }

      return values;
    }

    return new int[0];
  }

  public void setSupportedVersions(Vector values) {
    TlsBuffer contentStream = new TlsBuffer();

    for(int i = 0; i < values.size(); i++) {
      contentStream.writeUInt16(((Integer)values.get(i)).intValue());
    }

    type = 43;
    // The one-byte prefix matches what getSupportedVersions reads.
    writeData(contentStream.toByteArray(), 1);
  }

  public void setVersion(int version) {
    TlsBuffer contentStream = new TlsBuffer();
    contentStream.writeUInt16(version);
    type = 43;
    data = contentStream.toByteArray();
  }

  /**
   * Reads the first two bytes as one big-endian value, as setVersion writes it: bytes 1 and 2 give
   * 258.
   */
  public int getSelectedVersion() {
    if (type == 43) {
      return (data[0] & 255) << 8 | data[1] & 255;
    }

    return 0;
  }

  public void setAlpn(String concatedString) {
    String[] protocols = ByteUtils.split(concatedString, ",");
    TlsBuffer contentStream = new TlsBuffer();

    for(int i = 0; i < protocols.length; i++) {
      // Each protocol's length must fit its one-byte prefix, so names over 255 characters are left
      // out.
      if (protocols[i].length() <= 255) {
        contentStream.writeByte((byte)(protocols[i].length() & 255));
        contentStream.writeBytes(ByteUtils.toAsciiBytes(protocols[i]));
      }
    }

    type = 16;
    writeData(contentStream.toByteArray(), 2);
  }

  public void setSupportedGroups(Vector values) {
    TlsBuffer protocolGroups = new TlsBuffer();

    for(int i = 0; i < values.size(); i++) {
      protocolGroups.writeUInt16(((Integer)values.get(i)).intValue());
    }

    type = 10;
    writeData(protocolGroups.toByteArray(), 2);
  }

  public Vector getSupportedGroups() {
    Vector values = new Vector();
    // readData strips the two-byte list length, then values are read two bytes at a time until the
    // buffer is empty.
    TlsBuffer contentStream = new TlsBuffer(readData(data, 2));

    while(contentStream.remaining() > 0) {
      values.add(Integer.valueOf(contentStream.readUInt16()));
    }

    return values;
  }

  /**
   * Each entry is a group id, a two-byte key length and the key bytes; the two vectors are paired
   * by index, so keyShares needs an element for every id.
   */
  public void setKeyShares(Vector keySharesIds, Vector keyShares) {
    TlsBuffer contentStream = new TlsBuffer();

    for(int i = 0; i < keySharesIds.size(); i++) {
      contentStream.writeUInt16(((Integer)keySharesIds.get(i)).intValue());
      contentStream.writeUInt16(((byte[])keyShares.get(i)).length);
      contentStream.writeBytes((byte[])keyShares.get(i));
    }

    type = 51;
    writeData(contentStream.toByteArray(), 2);
  }

  /**
   * Single entry with no list prefix, in the layout getKeyShareEntry reads back.
   */
  public void setKeyShare(int keyShareId, byte[] keyShare) {
    TlsBuffer buffer = new TlsBuffer();
    buffer.writeUInt16(keyShareId);
    buffer.writeUInt16(keyShare.length);

    if (keyShare.length > 0) {
      buffer.writeBytes(keyShare);
    }

    type = 51;
    data = buffer.toByteArray();
  }

  public void setCookie(byte[] cookieValue) {
    type = 44;
    writeData(cookieValue, 2);
  }

  public byte[] getCookie() {
    return readData(data, 2);
  }

  public void setServerName(String name) {
    byte[] hostNameBytes = ByteUtils.toUtf8Bytes(name);
    TlsBuffer contentStream = new TlsBuffer();
    // The list length covers the one-byte name type, the two-byte name length and the name itself,
    // so a 4-byte name gives 7.
    contentStream.writeUInt16(hostNameBytes.length + 1 + 2);
    contentStream.writeUInt8(0);
    contentStream.writeUInt16(hostNameBytes.length);
    contentStream.writeBytes(hostNameBytes);
    type = 0;
    data = contentStream.toByteArray();
  }

  public void setSignatureAlgorithms(String concatedString) {
    String[] algorithms = ByteUtils.split(concatedString, ",", true, false);
    TlsBuffer contentStream = new TlsBuffer();

    for(int i = 0; i < algorithms.length; i++) {
      contentStream.writeUInt16(SignatureAlgorithms.getCode(algorithms[i]));
    }

    type = 13;
    writeData(contentStream.toByteArray(), 2);
  }

  public Vector getPskIdentities() {
    Vector values = new Vector();
    TlsBuffer contentStream = new TlsBuffer(data);
    // Reads a two-byte byte count and takes half of it as the number of two-byte values.
    int l = contentStream.readUInt16();

    for(int i = 0; i < l / 2; i++) {
      values.add(Integer.valueOf(contentStream.readUInt16()));
    }

    return values;
  }

  public void setPreSharedKeyIndex(int index) {
    TlsBuffer contentStream = new TlsBuffer();
    contentStream.writeUInt16(index);
    type = 41;
    data = contentStream.toByteArray();
  }

  public int getDataLength() {
    return new TlsBuffer(data).readUInt16();
  }

  /**
   * Skips the two-byte list length, then reads entries until the data runs out; offset carries the
   * group id and data carries the key bytes.
   */
  public Vector<StreamMark> getKeyShareList() {
    Vector<StreamMark> values = new Vector<StreamMark>();
    TlsBuffer contentStream = new TlsBuffer(data);
    // skip the list length
    contentStream.readUInt16();

    while(contentStream.remaining() > 0) {
      StreamMark streamMark = new StreamMark();
      streamMark.offset = contentStream.readUInt16();
      streamMark.data = contentStream.readBytes(contentStream.readUInt16());
      values.add(streamMark);
    }

    return values;
  }

  public int getSelectedVersionLength() {
    return new TlsBuffer(data).readUInt16();
  }

  public StreamMark getKeyShareEntry() {
    StreamMark streamMark = new StreamMark();
    TlsBuffer contentStream = new TlsBuffer(data);
    streamMark.offset = contentStream.readUInt16();
    streamMark.data = contentStream.readBytes(contentStream.readUInt16());
    return streamMark;
  }

  public void setEarlyDataMaxSize(int amount) {
    TlsBuffer contentStream = new TlsBuffer();
    contentStream.writeUInt32(amount);
    type = 42;
    data = contentStream.toByteArray();
  }

  /**
   * Writes a one-byte length when initialPosition is 1, a two-byte length when it is 2 and no
   * length otherwise, followed by the bytes.
   */
  private void writeData(byte[] value, int initialPosition) {
    TlsBuffer contentStream = new TlsBuffer();

    if (initialPosition == 1) {
      contentStream.writeUInt8(value.length);
    }

    if (initialPosition == 2) {
      contentStream.writeUInt16(value.length);
    }

    contentStream.writeBytes(value);
    data = contentStream.toByteArray();
  }

  /**
   * Mirror of writeData: the prefix gives how many bytes to return, and any other initialPosition
   * returns the empty array.
   */
  private byte[] readData(byte[] value, int initialPosition) {
    TlsBuffer contentStream = new TlsBuffer(value);

    if (initialPosition == 1) {
      return contentStream.readBytes(contentStream.readUInt8());
    }
    else if (initialPosition == 2) {
      return contentStream.readBytes(contentStream.readUInt16());
    }

    return CryptoConstants.EMPTY_BYTES;
  }

  @Override
  public String toString() {
    return typeName();
  }
}
