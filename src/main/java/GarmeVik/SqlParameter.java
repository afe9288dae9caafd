package GarmeVik;

/** The value of a parameter (?) of a generated statement. */
interface SqlParameter {
  /** The value as text; null for NULL. */
  String getValue();
}
