package GarmeVik;

/** Helpers over the names of tables and columns. */
final class ColumnUtils {
  private ColumnUtils() {}

  /** Names are the same without regard to case; two missing names are the same. */
  static boolean sameName(String a, String b) {
    return StringUtils.equalsIgnoreCase(a, b);
  }
}
