package GarmeVik;

/** A condition the Drive request cannot take; it is evaluated on the fetched rows instead. */
public class FilterError {
  final FilterNode filter;
  /**
   * The reason the condition could not go into the request.
   */
  final ErrorType type;

  public FilterError(FilterNode filter, ErrorType type) {
    this.filter = filter;
    this.type = type;
  }
}
