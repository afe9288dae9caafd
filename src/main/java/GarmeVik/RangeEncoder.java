package GarmeVik;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Arithmetic encoder.
 */
public final class RangeEncoder extends ShortArrays {

  private static final int[] priceTable = new int[128];

  private long low;
  private int range;
  private int cacheSize;
  private byte cache;

  // output buffer for encoded bytes
  private final byte[] buffer;

  private int bufferPos;

  static {
    // Example: i runs 8, 24, 40 and so on below 2048, filling priceTable[i>>4] for indexes 0 to
    // 127.
    for(int i = (1 << 9) / 64; i < (1 << 11); i += 1 << 4) {
      int n = i;
      int bitCount = 0;

      for(int j = 0; j < 4; j++) {
        n *= n;
        bitCount <<= 1;

        while((n & 0xFFFF0000) != 0) {
          n >>>= 1;
          bitCount++;
        }
      }

      // Each entry is a price in bit units taken from a log2 estimate built by four rounds of
      // squaring.
      priceTable[i >> 4] = (158 - bitCount) + 3;
    }
  }

  /**
   * Create a range encoder for compressed code section to write to buffer.
   *
   * @param bufferSize buffer size in bytes.
   */
  public RangeEncoder(int bufferSize) {
    buffer = new byte[bufferSize];
    reset();
  }

  public void reset() {
    low = 0;
    // -1 is 0xFFFFFFFF, the full 32-bit range.
    range = -1;
    cache = 0;
    // The first shiftLow writes the initial cache byte 0, so the output starts with one extra
    // byte.
    cacheSize = 1;
    bufferPos = 0;
  }

  public int getPendingSize() {
    // Counts written bytes, the cached bytes, and up to 4 more bytes that flush can still write.
    return bufferPos + cacheSize + 5 - 1;
  }

  public int flush() {
    // Five shifts push out every byte of low plus the cache.
    for(int i = 0; i < 5; i++) {
      shiftLow();
    }

    return bufferPos;
  }

  public void writeTo(OutputStream stream) throws IOException {
    stream.write(buffer, 0, bufferPos);
  }

  // writes the cached byte plus any pending 0xFF bytes once the carry is known;
  // the carry is taken from the bits above the lower 32 bits of `low`
  private void shiftLow() {
    int carry = (int) (low >>> 32);

    // A byte can be written only once a carry has been seen or is no longer possible; until then
    // 0xFF bytes stay pending in cacheSize.
    if(carry != 0 || low < 0xFF000000L) {
      int temp = cache;

      do {
        buffer[bufferPos++] = (byte) (temp + carry);
        temp = 0xFF;
      } while(--cacheSize != 0);

      cache = (byte) (low >>> 24); // extract the highest 8 bit of lower 32 bit
    }

    cacheSize++;

    // keep the remaining 24 bits of the lower 32 bits, shifted up by one byte
    low = (low & 0x00FFFFFFL) << 8;
  }

  /**
   * Write a bit with prob model.
   */
  public void encodeBit(short[] probs, int index, int bit) {
    short prob = probs[index];
    // Probabilities are 11-bit (out of 2048), so the 32-bit range is split in proportion to prob.
    int bound = (range >>> 11) * prob;

    if(bit == 0) {
      range = bound;
      // Adapts by 1/32 of the gap toward 2048 after a 0, or toward 0 after a 1.
      probs[index] = (short) (prob + ((2048 - prob) >>> 5));
    }
    else {
      low += bound & 0xFFFFFFFFL; // low += bound, use long for carry
      range -= bound;
      probs[index] = (short) (prob - (prob >>> 5));
    }

    // normalize the range when its top byte becomes zero
    if((range & 0xFF000000) == 0) {
      range <<= 8;
      shiftLow();
    }
  }

  public static int getPriceIndex(int prob) {
    return prob << 4;
  }

  public static int getPrice(int prob, int bit) {
    assert bit == 0 || bit == 1;
    return priceTable[(prob ^ ((-bit) & 2047)) >>> 4];
  }

  /**
   * Write a symbol with prob tree model.
   */
  public void encodeBitTree(short[] probs, int symbol) {
    int m = 1;
    // probs.length must be a power of two; the top bit of the symbol is encoded first.
    int mask = probs.length;

    do {
      mask >>>= 1;
      int bit = symbol & mask;
      encodeBit(probs, m, bit);
      m <<= 1;

      if(bit != 0) {
        m |= 1;
      }
    } while(mask != 1);
  }

  public static int getTreePrice(short[]  probs, int symbol) {
    int price = 0;
    // Setting the length bit marks where the loop stops; the walk goes from leaf to root, pricing
    // the same nodes as encodeBitTree.
    symbol |= probs.length;

    do {
      int bit = symbol & 1;
      symbol >>>= 1;
      price += getPrice(probs[symbol], bit);
    } while(symbol != 1);

    return price;
  }

  /**
   * Write a symbol with prob tree model in reversed bit order.
   */
  public void encodeReverseBitTree(short[] probs, int symbol) {
    int m = 1;
    symbol |= probs.length;

    do {
      int bit = symbol & 1;
      symbol >>>= 1;
      encodeBit(probs, m, bit);
      m = m << 1 | bit;
    } while(symbol != 1);
  }

  public static int getReverseTreePrice(short[] probs, int symbol) {
    int price = 0;
    int m = 1;
    symbol |= probs.length;

    do {
      int bit = symbol & 1;
      symbol >>>= 1;
      price += getPrice(probs[m], bit);
      m = m << 1 | bit;
    } while(symbol != 1);

    return price;
  }

  /**
   * Write value directly with a fixed probability.
   */
  public void encodeDirectBits(int value, int numBits) {
    do {
      range >>>= 1;
      // The mask is all ones when the current bit is 1, which adds half the range to low.
      low += range & (0 - ((value >>> --numBits) & 1));

      if((range & 0xFF000000) == 0) {
        range <<= 8;
        shiftLow();
      }
    } while(numBits != 0);
  }
}
