package GarmeVik;

/** Reads bits from the compressed bytes that RangeEncoder writes. */
public final class RangeDecoder {
  private final byte[] data;
  private int pos;
  /**
   * -1 is 0xFFFFFFFF read unsigned: the full range.
   */
  private int range = -1;
  private int code;
  private boolean finishedOK;

  public RangeDecoder(byte[] data) throws LzmaDataException {
    this.data = data;
    // The encoder's first byte is always 0; then four bytes fill the code.
    if (nextByte() != 0) {
      throw new LzmaDataException();
    }
    for (int i = 0; i < 4; i++) {
      code = (code << 8) | nextByte();
    }
  }

  private int nextByte() throws LzmaDataException {
    if (pos >= data.length) {
      throw new LzmaDataException();
    }
    return data[pos++] & 0xFF;
  }

  private void normalize() throws LzmaDataException {
    // Shifts in one more byte once the top byte of range is empty.
    if ((range & 0xFF000000) == 0) {
      range <<= 8;
      code = (code << 8) | nextByte();
    }
  }

  public int decodeBit(short[] probs, int index) throws LzmaDataException {
    int prob = probs[index];
    // prob is the chance of a 0 bit, out of 2048 (11 bits).
    int bound = (range >>> 11) * prob;
    int bit;
    // Unsigned, since code and range use all 32 bits.
    if (Integer.compareUnsigned(code, bound) < 0) {
      range = bound;
      // Moves prob 1/32 of the way toward 2048 after a 0. For example, 1024 becomes 1056.
      probs[index] = (short) (prob + ((2048 - prob) >>> 5));
      bit = 0;
    } else {
      range -= bound;
      code -= bound;
      // Moves prob 1/32 toward 0 after a 1. For example, 1024 becomes 992.
      probs[index] = (short) (prob - (prob >>> 5));
      bit = 1;
    }
    normalize();
    return bit;
  }

  /** Reads a symbol of log2(probs.length) bits, highest bit first. */
  public int decodeBitTree(short[] probs) throws LzmaDataException {
    // With 8 probs, three bits take symbol from 1 into 8..15. Subtracting 8 gives 0..7.
    int symbol = 1;
    do {
      symbol = (symbol << 1) | decodeBit(probs, symbol);
    } while (symbol < probs.length);
    return symbol - probs.length;
  }

  /** Reads a symbol of log2(probs.length) bits, lowest bit first. */
  public int decodeReverseBitTree(short[] probs) throws LzmaDataException {
    int symbol = 1;
    int i = 0;
    int result = 0;
    do {
      int bit = decodeBit(probs, symbol);
      symbol = (symbol << 1) | bit;
      result |= bit << i++;
    } while (symbol < probs.length);
    return result;
  }

  public int decodeDirectBits(int count) throws LzmaDataException {
    int result = 0;
    do {
      range >>>= 1;
      // t is 1 when code is below range. Then code is left unchanged and the bit is 0.
      int t = (code - range) >>> 31;
      code -= range & (t - 1);
      result = (result << 1) | (1 - t);
      normalize();
    } while (--count != 0);
    return result;
  }

  /** Ends decoding: a whole stream has been read to its last byte and leaves no code behind. */
  public void finish() {
    // finishedOK stays false until this is called.
    finishedOK = pos == data.length && code == 0;
  }

  public boolean isFinishedOK() {
    return finishedOK;
  }
}
