package GarmeVik;

/** Finds text in text as SQL's CHARINDEX does: without regard to case, positions counted from 1. */
final class StringSearch {
  private StringSearch() {}

  /** The position of pattern in text from start (1 and below: the beginning); 0 when it is not found. */
  static Integer indexOf(QueryOptions options, String text, String pattern, int start) {
    // Java's -1 for "not found" becomes 0, and start 4 searches from index 3; "abcabc" with "C"
    // from 4 gives 6.
    return text.toLowerCase().indexOf(pattern.toLowerCase(), Math.max(start - 1, 0)) + 1;
  }
}
