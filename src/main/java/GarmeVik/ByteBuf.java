package GarmeVik;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** Big-endian reads from a slice of bytes, or writes into a buffer that grows as needed. */
class ByteBuf {
  private ByteBuffer buf;

  ByteBuf() {
    buf = ByteBuffer.allocate(64);
  }

  ByteBuf(byte[] bytes, int offset, int length) {
    // slice makes the offset position 0, so position() counts from the slice's start.
    buf = ByteBuffer.wrap(bytes, offset, length).slice();
  }

  int readInt() {
    return buf.getInt();
  }

  int readShort() {
    // Sign-extended: the bytes FF FF read as -1.
    return buf.getShort();
  }

  int readByte() {
    // Sign-extended: the byte FF reads as -1.
    return buf.get();
  }

  byte[] readBytes(int length) {
    byte[] bytes = new byte[length];
    buf.get(bytes);
    return bytes;
  }

  /** Bytes read or written so far. */
  int position() {
    return buf.position();
  }

  int remaining() {
    return buf.remaining();
  }

  private ByteBuffer room(int length) {
    if (buf.remaining() < length) {
      // Doubles the capacity, or more when one write needs it: 64 bytes with 60 used and a 10-byte
      // write gives 128.
      ByteBuffer larger = ByteBuffer.allocate(Math.max(buf.capacity() * 2, buf.position() + length));
      // flip limits the copy to the bytes written so far.
      buf.flip();
      buf = larger.put(buf);
    }
    return buf;
  }

  void writeInt(int value) {
    room(4).putInt(value);
  }

  void writeShort(int value) {
    room(2).putShort((short) value);
  }

  void writeByte(int value) {
    room(1).put((byte) value);
  }

  void writeBytes(byte[] bytes) {
    room(bytes.length).put(bytes);
  }

  /** The bytes written so far. */
  byte[] toArray() {
    return Arrays.copyOf(buf.array(), buf.position());
  }
}
