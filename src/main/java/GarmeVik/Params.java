package GarmeVik;

/** The parameters an answer is made with. */
public interface Params {
}
