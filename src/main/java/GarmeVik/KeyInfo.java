package GarmeVik;

/** A key of a table, as a statement handler lists it; the driver's keys are in its metadata. */
class KeyInfo {
}
