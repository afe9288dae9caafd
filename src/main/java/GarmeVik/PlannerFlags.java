package GarmeVik;

/** Switches of the planner. */
final class PlannerFlags {
  /**
   * Holds only static switches; the private constructor keeps it from being instantiated.
   */
  private PlannerFlags() {}

  /** When set, ON equalities carry no conditions from one table to another. */
  static final boolean disablePropagation = false;
}
