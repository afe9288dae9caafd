package GarmeVik;

/** A request that a factory or a statement handler answers. */
public interface Request {
  /** The statement it runs, for a statement handler; null for other requests. */
  default Statement getStatement() {
    // Requests that run no statement need not override this.
    return null;
  }
}
