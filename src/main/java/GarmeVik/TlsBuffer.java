package GarmeVik;

/** The unsigned 8, 16 and 32-bit fields of TLS messages, big-endian. */
class TlsBuffer extends ByteBuf {
  TlsBuffer() {
  }

  TlsBuffer(byte[] data) {
    super(data, 0, data.length);
  }

  int readUInt8() {
    return readByte() & 0xFF;
  }

  int readUInt16() {
    return readShort() & 0xFFFF;
  }

  void writeUInt8(int value) {
    writeByte(value);
  }

  void writeUInt16(int value) {
    writeShort(value);
  }

  void writeUInt32(int value) {
    writeInt(value);
  }

  byte[] toByteArray() {
    return toArray();
  }
}
