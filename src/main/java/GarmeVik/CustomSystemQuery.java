package GarmeVik;

/** A system table a driver adds under its own name, beside the INFORMATION_SCHEMA views. */
abstract class CustomSystemQuery extends SystemQuery {
  CustomSystemQuery(SystemRows rows) {
    super(rows);
  }
}
