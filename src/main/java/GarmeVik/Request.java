package GarmeVik;

/** A request that a factory answers. */
public interface Request {
}
