/*
 * Decodes an LZMA stream into a window, driving the range decoder bit by bit with the adaptive
 * probabilities held in LzmaBase. Each step reads an is-match bit. A zero decodes one literal
 * byte. A one decodes either a new distance or a repeat of one of the four remembered distances in
 * reps, then copies that many bytes from reps[0] back. The state object, reps and the window are
 * shared with the nested literal and length decoders, so every step depends on the ones before it.
 */
package GarmeVik;

import java.io.IOException;

public final class LzmaDecoder extends LzmaBase {

  public LzmaDecoder(LzWindow window, RangeDecoder rangeDecoder,
      int lc, int lp, int pb) {
    super(pb);

    this.window = window;
    this.rangeDecoder = rangeDecoder;
    this.literalDecoder = new LiteralDecoder(lc, lp);

    // reset runs after literalDecoder is assigned because the override dereferences it.
    reset();
  }

  @Override
  public void reset() {
    super.reset();

    this.literalDecoder.reset();

    this.lenDecoder.reset();
    this.repLenDecoder.reset();
  }

  public void decode() throws IOException {
    window.init();

    while (window.hasMore()) {
      // posState is the output position masked by posMask, and it picks the probability set for
      // the match and length decisions.
      int posState = window.getPosition() & posMask;

      if (rangeDecoder.decodeBit(isMatch[state.getIndex()], posState) == 0) {
        literalDecoder.decode();
      } else {
        int len;

        if (rangeDecoder.decodeBit(isRep, state.getIndex()) == 0)
          len = decodeDistance(posState);
        else
          len = decodeRep(posState);

        // Both branches leave the distance to copy from in reps[0].
        window.writeMatch(reps[0], len);
      }
    }

    rangeDecoder.finish();

    // Once the window is full the range decoder must end cleanly, otherwise the data is
    // rejected.
    if (!rangeDecoder.isFinishedOK())
      throw new LzmaDataException();
  }

  private int decodeDistance(int posState) throws IOException {
    state.updateMatch();

    // Shifting keeps the last four distances, most recent first, and drops the oldest before
    // reps[0] is overwritten.
    reps[3] = reps[2];
    reps[2] = reps[1];
    reps[1] = reps[0];

    // The length is decoded first because its value selects the position-slot tree through
    // getLenToPosState.
    int len = lenDecoder.decodeLen(posState);

    int posSlot = rangeDecoder.decodeBitTree(posSlotDecoders[getLenToPosState(len)]);

    if (posSlot < 4) {
      reps[0] = posSlot;
    } else {
      // For slots 4 and up, the slot gives the top two bits and the extra-bit count. For example,
      // slot 6 gives 2 extra bits and base (2|0)<<2 = 8, so the distance is 8 to 11. Slot 14 gives
      // base 2<<6 = 128, with 2 direct bits shifted left by 4 and the low bits taken from the
      // align tree.
      int numDirectBits = (posSlot >> 1) - 1;

      reps[0] = ((2 | (posSlot & 1)) << numDirectBits);

      if (posSlot < 14) {
        reps[0] |= rangeDecoder.decodeReverseBitTree(posSpecial[posSlot - 4]);
      } else {
        reps[0] |= rangeDecoder.decodeDirectBits(numDirectBits - 4) << 4;
        reps[0] |= rangeDecoder.decodeReverseBitTree(align);
      }
    }

    return len;
  }

  private int decodeRep(int posState) throws IOException {
    // A zero reuses reps[0]. A further zero means a short rep of exactly one byte that reads no
    // length. Otherwise reps stays unchanged and a length follows.
    if (rangeDecoder.decodeBit(isRepG0, state.getIndex()) == 0) {
      if (rangeDecoder.decodeBit(isRep0Long[state.getIndex()], posState) == 0) {
        state.updateShortRep();
        return 1;
      }
    } else {
      int rep;

      // Otherwise reps[1], reps[2] or reps[3] moves to the front and the entries before it shift
      // down one, keeping the history in most-recent-first order.
      if (rangeDecoder.decodeBit(isRepG1, state.getIndex()) == 0) {
        rep = reps[1];
      } else {
        if (rangeDecoder.decodeBit(isRepG2, state.getIndex()) == 0) {
          rep = reps[2];
        } else {
          rep = reps[3];
          reps[3] = reps[2];
        }

        reps[2] = reps[1];
      }

      reps[1] = reps[0];
      reps[0] = rep;
    }

    state.updateRep();

    return repLenDecoder.decodeLen(posState);
  }

  class LenDecoder extends LenCoder {

    private LenDecoder() {
      super();
    }

    // lengths start at 2; the low and mid trees each cover 8 symbols
    int decodeLen(int posState) throws IOException {
      if (rangeDecoder.decodeBit(choice, 0) == 0) {
        return rangeDecoder.decodeBitTree(low[posState]) + 2;
      }

      if (rangeDecoder.decodeBit(choice, 1) == 0) {
        return rangeDecoder.decodeBitTree(mid[posState]) + 2 + 8;
      }

      // Both choice bits set select the high tree, which is shared across posStates, so these
      // lengths start at 18.
      return rangeDecoder.decodeBitTree(high) + 2 + 8
          + 8;
    }
  }

  class LiteralDecoder extends LiteralCoder {
    LiteralSubcoder[] subcoders;

    LiteralDecoder(int lc, int lp) {
      super(lc, lp);

      // There is one subcoder per context; for example, lc=3 and lp=0 give 1 << 3 = 8 subcoders.
      subcoders = new LiteralSubcoder[1 << (lc + lp)];
      for (int i = 0; i < subcoders.length; i++) {
        subcoders[i] = new LiteralSubcoder();
      }
    }

    void reset() {
      for (int i = 0; i < subcoders.length; i++) {
        subcoders[i].reset();
      }
    }

    void decode() throws IOException {
      // The subcoder is chosen from peekByte(0) and the current position.
      int i = getSubcoderIndex(window.peekByte(0), window.getPosition());
      subcoders[i].decodeLiteral();
    }

    class LiteralSubcoder extends LiteralState {

      private LiteralSubcoder() {
        super();
      }

      void decodeLiteral() throws IOException {
        // symbol starts at 1 as a marker bit. After eight decoded bits it reaches at least 0x100,
        // and the byte cast drops the marker.
        int symbol = 1;

        if (state.isAfterLiteral()) {
          do {
            symbol = (symbol << 1) | rangeDecoder.decodeBit(probs, symbol);
          } while (symbol < 0x100);

        } else {
          // After a match, the byte at distance reps[0] steers which probabilities are used for
          // each bit.
          int matchByte = window.peekByte(reps[0]);
          int offset = 0x100;

          do {
            matchByte <<= 1;

            int matchBit = (matchByte & offset);
            int bit = rangeDecoder.decodeBit(probs, offset + matchBit + symbol);
            symbol = (symbol << 1) | bit;
            // offset stays 0x100 while decoded bits equal the match bits and drops to 0 at the
            // first difference. From then on the index is just symbol, as in the plain case.
            offset &= (bit == 0) ? ~matchBit : matchBit;
          } while (symbol < 0x100);
        }

        window.writeByte((byte) symbol);

        state.updateLiteral();
      }
    }
  }

  public final LzWindow window;
  public final RangeDecoder rangeDecoder;

  private final LzmaDecoder.LiteralDecoder literalDecoder;

  /**
   * Matches and repeats use separate length decoders, so each keeps its own probabilities.
   */
  private final LenDecoder lenDecoder = new LenDecoder();
  private final LenDecoder repLenDecoder = new LenDecoder();
}
