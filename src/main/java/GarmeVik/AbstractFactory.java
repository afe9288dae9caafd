package GarmeVik;

/** Makes the paged requests and the answers of one request in its context. */
public abstract class AbstractFactory {
  protected final Request request;
  protected final Context context;

  protected AbstractFactory(Request request, Context context) {
    this.request = request;
    this.context = context;
  }

  protected abstract PagedRequest createPagedRequest(Request request) throws Exception;

  /** An answer to the request; one made with nocache set may not be cached. */
  protected Response createResponse(Params params, Request request, boolean nocache) throws Exception {
    // The third argument is cacheability, so nocache is negated: nocache true gives an answer that
    // may not be cached.
    return new Response(params, request, !nocache);
  }
}
