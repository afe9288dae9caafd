package GarmeVik;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;

class CompressionTest {

  @Test
  void rangeEncoderWritesTheLzmaRangeCoding() throws Exception {
    // Expected bytes are what the LZMA range encoder of org.tukaani:xz writes for the same calls.
    RangeEncoder encoder = new RangeEncoder(64);
    short[] probs = new short[1];
    ShortArrays.fillWithDefault(probs);
    for (int bit : new int[] {1, 0, 1, 1, 0, 0, 0, 1, 1, 1}) {
      encoder.encodeBit(probs, 0, bit);
    }
    encoder.encodeDirectBits(0xA5, 8);
    assertEquals(7, encoder.flush());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    encoder.writeTo(out);
    assertArrayEquals(new byte[] {0x00, (byte) 0xAF, (byte) 0xCA, (byte) 0x91, 0x1A, 0x55, 0x00}, out.toByteArray());
  }

  @Test
  void huffmanCodeLengthsAreLeafDepths() {
    HuffmanNode a = new HuffmanNode(5, 0);
    HuffmanNode b = new HuffmanNode(2, 1);
    HuffmanNode c = new HuffmanNode(1, 2);
    HuffmanNode d = new HuffmanNode(1, 3);
    HuffmanNode root = new HuffmanNode(a, new HuffmanNode(b, new HuffmanNode(c, d)));
    byte[] lengths = new byte[4];
    root.writeCodes(lengths, 0);
    assertArrayEquals(new byte[] {1, 2, 3, 3}, lengths);
    assertEquals(9, root.weight);
  }

  private static byte[] lzmaOf(byte[] data) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (LZMAOutputStream lzma = new LZMAOutputStream(out, new LZMA2Options(), data.length)) {
      lzma.write(data);
    }
    return out.toByteArray();
  }

  /** Decodes a .lzma stream: a 13-byte header (properties, dictionary size, size), then raw LZMA. */
  private static byte[] decode(byte[] stream) throws Exception {
    int props = stream[0] & 0xFF;
    int size = (int) ByteBuffer.wrap(stream, 5, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
    LzWindow window = new LzWindow(size);
    LzmaDecoder decoder = new LzmaDecoder(window,
        new RangeDecoder(Arrays.copyOfRange(stream, 13, stream.length)), props % 9, props / 9 % 5, props / 45);
    decoder.decode();
    return window.toByteArray();
  }

  @Test
  void lzmaDecoderRestoresWhatAServedEncoderWrote() throws Exception {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < 400; i++) {
      text.append("row ").append(i % 37).append(": Google Drive file ").append(i * 7919 % 1000).append('\n');
    }
    byte[] original = text.toString().getBytes(StandardCharsets.UTF_8);
    byte[] compressed = lzmaOf(original);
    assertTrue(compressed.length < original.length / 3);
    assertArrayEquals(original, decode(compressed));
  }

  @Test
  void corruptLzmaDataIsRefused() throws Exception {
    byte[] compressed = lzmaOf("corrupt me, corrupt me, corrupt me".getBytes(StandardCharsets.UTF_8));
    byte[] flipped = compressed.clone();
    flipped[20] ^= 0x55;
    assertThrows(LzmaDataException.class, () -> decode(flipped));
    assertThrows(LzmaDataException.class, () -> decode(Arrays.copyOf(compressed, compressed.length - 3)));
    byte[] badFirstByte = compressed.clone();
    badFirstByte[13] = 1;
    assertThrows(LzmaDataException.class, () -> decode(badFirstByte));
  }

  @Test
  void rangeDecoderReadsWhatRangeEncoderWrote() throws Exception {
    RangeEncoder encoder = new RangeEncoder(256);
    short[] bit = new short[1];
    short[] tree = new short[16];
    short[] reverse = new short[8];
    for (short[] probs : new short[][] {bit, tree, reverse}) {
      ShortArrays.fillWithDefault(probs);
    }
    int[] bits = {1, 1, 0, 1, 0, 0, 0, 0, 1};
    for (int b : bits) {
      encoder.encodeBit(bit, 0, b);
    }
    encoder.encodeBitTree(tree, 11);
    encoder.encodeReverseBitTree(reverse, 6);
    encoder.encodeDirectBits(0x2C5, 10);
    encoder.encodeBitTree(tree, 3);
    encoder.flush();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    encoder.writeTo(out);

    RangeDecoder decoder = new RangeDecoder(out.toByteArray());
    for (short[] probs : new short[][] {bit, tree, reverse}) {
      ShortArrays.fillWithDefault(probs);
    }
    for (int b : bits) {
      assertEquals(b, decoder.decodeBit(bit, 0));
    }
    assertEquals(11, decoder.decodeBitTree(tree));
    assertEquals(6, decoder.decodeReverseBitTree(reverse));
    assertEquals(0x2C5, decoder.decodeDirectBits(10));
    assertEquals(3, decoder.decodeBitTree(tree));
    decoder.finish();
    assertTrue(decoder.isFinishedOK());
  }

  @Test
  void seededRandomDecryptsAZipEntry() throws Exception {
    // secret.zip: "notes.txt" stored by Debian's zip -P secret; general flag bit 3 is set, so the
    // check byte is the high byte of the modification time.
    byte[] zip = GoogleDriveTablesTest.class.getResourceAsStream("secret.zip").readAllBytes();
    ByteBuffer header = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
    assertEquals(9, header.getShort(6));
    int modTime = header.getShort(10) & 0xFFFF;
    int compressedSize = header.getInt(18);
    int dataStart = 30 + header.getShort(26) + header.getShort(28);

    SeededRandom keys = new SeededRandom("secret".getBytes(StandardCharsets.US_ASCII));
    byte[] plain = new byte[compressedSize];
    for (int i = 0; i < compressedSize; i++) {
      plain[i] = (byte) (zip[dataStart + i] ^ keys.nextByte());
      keys.mix(plain[i]);
    }
    assertEquals((byte) (modTime >> 8), plain[11]);
    assertEquals("Drive notes\n", new String(plain, 12, compressedSize - 12, StandardCharsets.US_ASCII));
  }

  @Test
  void codeStampNormalizesAModeToOddDigits() {
    CodeStamp stamp = new CodeStamp();
    assertArrayEquals("0000644\0".getBytes(StandardCharsets.US_ASCII), stamp.code);
    stamp.normalizeCode();
    assertArrayEquals("0000755\0".getBytes(StandardCharsets.US_ASCII), stamp.code);
    stamp.setCode("600".getBytes(StandardCharsets.US_ASCII));
    stamp.normalizeCode();
    assertArrayEquals("0000700\0".getBytes(StandardCharsets.US_ASCII), stamp.code);
  }
}
