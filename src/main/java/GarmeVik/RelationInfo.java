package GarmeVik;

/** A relation between tables (a foreign key or a view); the driver declares none. */
class RelationInfo {
}
