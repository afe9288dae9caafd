package GarmeVik;

/** Chooses a literal's probability model from the high bits of the previous byte and the position. */
abstract class LiteralCoder {
  private final int lc;
  private final int lpMask;

  LiteralCoder(int lc, int lp) {
    this.lc = lc;
    this.lpMask = (1 << lp) - 1;
  }

  final int getSubcoderIndex(int prevByte, int pos) {
    // For example, lc 3 and lp 1 with prevByte 0xE5 and pos 5 give 7 + (1 << 3) = 15.
    return (prevByte >> (8 - lc)) + ((pos & lpMask) << lc);
  }
}
