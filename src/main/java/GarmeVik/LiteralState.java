package GarmeVik;

/** The probabilities of one literal context: 0x100 plain and 0x200 matched entries. */
abstract class LiteralState {
  /**
   * A new array holds zeros until reset fills all 0x300 entries with the default.
   */
  final short[] probs = new short[0x300];

  void reset() {
    ShortArrays.fillWithDefault(probs);
  }
}
