package GarmeVik;

/** Helpers over cursors. */
final class CursorUtil {
  private CursorUtil() {}

  /** How many rows the cursor is read at a time; 0 or less when its reader chooses. */
  static int getFetchSize(ResultCursor cursor) {
    return cursor.getFetchSize();
  }
}
