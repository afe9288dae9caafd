package GarmeVik;

/** INFORMATION_SCHEMA.proc: the stored procedures, as MySQL's proc table lists them. */
class ProceduresQuery extends MetadataQuery {
  ProceduresQuery(ConnectionHandle connection, SystemRows rows) {
    super(connection, rows);
  }

  @Override
  protected void fill() throws DefinitionException {
    for (ProcedureInfo procedure : connection.getProcedures(firstPart).toArray()) {
      // The name fills two columns, and the type is always PROCEDURE.
      rows.add(procedure.getSchema(), procedure.getName(), "PROCEDURE", procedure.getName(), procedure.getDescription());
    }
  }
}
