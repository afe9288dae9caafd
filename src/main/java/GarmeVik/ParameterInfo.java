package GarmeVik;

/** A parameter of a routine, as a statement handler lists it; the driver's are in its metadata. */
class ParameterInfo {
}
