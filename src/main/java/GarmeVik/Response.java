package GarmeVik;

/** An answer of a factory: to which request, with which parameters, and whether it may be cached. */
public class Response {
  final Params params;
  final Request request;
  /**
   * Fixed at construction: whether this answer may be reused.
   */
  final boolean cacheable;

  Response(Params params, Request request, boolean cacheable) {
    this.params = params;
    this.request = request;
    this.cacheable = cacheable;
  }
}
