package GarmeVik;

/** The part of a query plan a note belongs to. */
enum PlanSection {
  /**
   * Logged by its name before each note.
   */
  COMMENTS
}
