package GarmeVik;

/** Where a factory's requests run. */
public interface Context {
}
