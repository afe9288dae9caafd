package GarmeVik;

/**
 * The state machine, match distance history and probability models that an LZMA decoder shares.
 */
public abstract class LzmaBase {

  /**
   * The 12 states are the kinds of the last few symbols, as State tracks them.
   */
  static final int STATES = 12;
  static final int DIST_STATES = 4;

  final State state = new State();
  /**
   * These are the last four match distances, used by rep matches; reset sets all of them to 0.
   */
  final int[] reps = new int[4];
  final int posMask;

  final short[][] isMatch;
  final short[] isRep = new short[STATES];
  final short[] isRepG0 = new short[STATES];
  final short[] isRepG1 = new short[STATES];
  final short[] isRepG2 = new short[STATES];
  final short[][] isRep0Long;
  /**
   * Each length state has a 6-bit bit tree that picks one of 64 position slots.
   */
  final short[][] posSlotDecoders = new short[DIST_STATES][64];
  // Slots 4 to 13 take (slot >> 1) - 1 extra bits from a reverse bit tree of their own.
  final short[][] posSpecial = {new short[2], new short[2], new short[4], new short[4],
      new short[8], new short[8], new short[16], new short[16], new short[32], new short[32]};
  /**
   * This is a 4-bit reverse tree for the lowest bits of distances in the higher slots.
   */
  final short[] align = new short[16];

  protected LzmaBase(int pb) {
    // For example, pb 2 gives a mask of 3 and four columns per state.
    posMask = (1 << pb) - 1;
    isMatch = new short[STATES][1 << pb];
    isRep0Long = new short[STATES][1 << pb];
  }

  public void reset() {
    state.reset();
    java.util.Arrays.fill(reps, 0);
    for (int i = 0; i < STATES; i++) {
      ShortArrays.fillWithDefault(isMatch[i]);
      ShortArrays.fillWithDefault(isRep0Long[i]);
    }
    ShortArrays.fillWithDefault(isRep);
    ShortArrays.fillWithDefault(isRepG0);
    ShortArrays.fillWithDefault(isRepG1);
    ShortArrays.fillWithDefault(isRepG2);
    for (short[] probs : posSlotDecoders) {
      ShortArrays.fillWithDefault(probs);
    }
    for (short[] probs : posSpecial) {
      ShortArrays.fillWithDefault(probs);
    }
    ShortArrays.fillWithDefault(align);
  }

  /** Lengths 2 to 4 have a distance model each; longer ones share the last. */
  static int getLenToPosState(int len) {
    // For example, length 2 gives 0, 4 gives 2, and 5 or more gives 3.
    return Math.min(len - 2, DIST_STATES - 1);
  }

  /** The kind of the last few symbols (literal, match, rep, short rep), 0 to 11. */
  static final class State {
    private int index;

    void reset() {
      index = 0;
    }

    int getIndex() {
      return index;
    }

    void updateLiteral() {
      // States 0 to 3 go to 0, 4 to 9 drop by 3, and 10 and 11 drop by 6, so 10 gives 4.
      index = index <= 3 ? 0 : index <= 9 ? index - 3 : index - 6;
    }

    void updateMatch() {
      // A match leads to 7 after a literal state and to 10 after a match state.
      index = index < 7 ? 7 : 10;
    }

    void updateRep() {
      index = index < 7 ? 8 : 11;
    }

    void updateShortRep() {
      index = index < 7 ? 9 : 11;
    }

    boolean isAfterLiteral() {
      // States 0 to 6 end with a literal, and 7 to 11 with a match, rep or short rep.
      return index < 7;
    }
  }
}
