package GarmeVik;

/** A function of a schema; the driver's functions are built in. */
class FunctionInfo {
}
