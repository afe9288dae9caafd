package GarmeVik;

/** The sizes in bits that a cipher allows: from min to max in steps of step (0: min only). */
class SizeRange {
  final int min;
  final int max;
  final int step;

  SizeRange(int min, int max, int step) {
    this.min = min;
    this.max = max;
    // For example, 128, 256 and 64 allow 128, 192 and 256.
    this.step = step;
  }
}
