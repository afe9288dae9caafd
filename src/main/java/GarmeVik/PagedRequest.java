package GarmeVik;

/** A request whose rows may be limited (LIMIT, TOP); 0 or less means no limit. */
public interface PagedRequest {
  int getLimit();
}
