package GarmeVik;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.Test;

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
}
