package GarmeVik;

/** What a window function gives for its column of the result. */
interface FunctionResult {
  /** Puts it into the column at index of the result. */
  void apply(ResultBuffer result, int index);
}
