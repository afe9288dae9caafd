package GarmeVik;

/** An object of a schema other than a table or a procedure; the driver has none. */
class SchemaObject {
}
