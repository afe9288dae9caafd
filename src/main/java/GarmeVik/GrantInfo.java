package GarmeVik;

/** A privilege or trigger on an object; the driver has none. */
class GrantInfo {
}
