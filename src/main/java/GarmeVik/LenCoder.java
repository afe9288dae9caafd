package GarmeVik;

/** Probability models of match lengths: two choice bits, then a low, mid or high bit tree. */
abstract class LenCoder {
  /**
   * choice[0] picks low or not, then choice[1] picks mid or high. low and mid have one 3-bit tree
   * per position state, and high is a single 8-bit tree.
   */
  final short[] choice = new short[2];
  final short[][] low = new short[16][8];
  final short[][] mid = new short[16][8];
  final short[] high = new short[256];

  void reset() {
    ShortArrays.fillWithDefault(choice);
    // low and mid have the same number of rows, so one loop resets both.
    for (int i = 0; i < low.length; i++) {
      ShortArrays.fillWithDefault(low[i]);
      ShortArrays.fillWithDefault(mid[i]);
    }
    ShortArrays.fillWithDefault(high);
  }
}
