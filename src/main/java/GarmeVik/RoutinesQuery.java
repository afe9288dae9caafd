/*
 * Adds one row for each procedure the connection lists for firstPart: its catalog, schema and
 * name, the fixed type PROCEDURE, and its description.
 */
package GarmeVik;

/** INFORMATION_SCHEMA.ROUTINES: the stored procedures. */
class RoutinesQuery extends MetadataQuery {
  RoutinesQuery(ConnectionHandle connection, SystemRows rows) {
    super(connection, rows);
  }

  @Override
  protected void fill() throws DefinitionException {
    for (ProcedureInfo procedure : connection.getProcedures(firstPart).toArray()) {
      rows.add(procedure.getCatalog(), procedure.getSchema(), procedure.getName(), "PROCEDURE", procedure.getDescription());
    }
  }
}
