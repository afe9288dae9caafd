package GarmeVik;

import java.util.ArrayList;
import java.util.List;

/** Numbered extension fields of a block header: a count byte, then id, length and value of each. */
class ExtensionSet {
  /**
   * Kept in the order of insertion, which is the order toBytes writes them in.
   */
  private final List<Field> fields = new ArrayList<>();

  /** The field with this id; when there is none, a new one if create is set, else null. */
  Field getField(int id, boolean create) {
    for (Field field : fields) {
      if (field.id == id) {
        return field;
      }
    }
    if (!create) {
      return null;
    }
    Field field = new Field(id);
    fields.add(field);
    return field;
  }

  void read(ByteBuf buffer) {
    fields.clear();
    // The count is unsigned, 0 to 255, and each id and length is an unsigned 16-bit value. An id
    // that comes twice keeps one field, which holds the later value.
    for (int count = buffer.readByte() & 0xFF; count > 0; count--) {
      getField(buffer.readShort() & 0xFFFF, true).value = buffer.readBytes(buffer.readShort() & 0xFFFF);
    }
  }

  byte[] toBytes() {
    ByteBuf buffer = new ByteBuf();
    buffer.writeByte(fields.size());
    for (Field field : fields) {
      buffer.writeShort(field.id);
      buffer.writeShort(field.value.length);
      buffer.writeBytes(field.value);
    }
    return buffer.toArray();
  }

  static class Field {
    final int id;
    byte[] value = CryptoConstants.EMPTY_BYTES;

    Field(int id) {
      this.id = id;
    }

    /**
     * Big-endian, so 258 becomes the bytes 00 00 01 02.
     */
    void setValue(int value) {
      this.value = new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
  }
}
