package GarmeVik;

/** Makes the paged requests of a request, and says whether its answers may be cached. */
public interface Factory {
  PagedRequest createPagedRequest(Request request) throws Exception;

  boolean isEnabled();
}
