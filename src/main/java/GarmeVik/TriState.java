package GarmeVik;

/** SQL's truth values. */
enum TriState {
  TRUE, FALSE, UNKNOWN;

  static TriState of(Boolean value) {
    return value == null ? UNKNOWN : value ? TRUE : FALSE;
  }

  TriState and(TriState other) {
    return this == FALSE || other == FALSE ? FALSE : this == UNKNOWN || other == UNKNOWN ? UNKNOWN : TRUE;
  }
}
