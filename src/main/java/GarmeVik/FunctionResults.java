package GarmeVik;

/** Common function results. */
final class FunctionResults {
  /**
   * Never instantiated; the class holds only constants.
   */
  private FunctionResults() {}

  /** Nothing more: the function has written its value already. */
  static final FunctionResult EMPTY = (result, index) -> { };
}
