package GarmeVik;

/** The clause a condition the request cannot take comes from. */
public enum ErrorType {
  Where
}
