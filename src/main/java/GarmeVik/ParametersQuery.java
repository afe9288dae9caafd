/*
 * Fills the PARAMETERS metadata rows. For each procedure matching the first name part, each script
 * column whose name matches the second part becomes a row with its 1-based position, IN for an
 * input column and OUT for any other kind, its type name, whether it is required (false when
 * unset), and its description.
 */
package GarmeVik;

/** INFORMATION_SCHEMA.PARAMETERS: the inputs (IN) and outputs (OUT) of each procedure (narrowed by the parts: procedure, parameter). */
class ParametersQuery extends MetadataQuery {
  ParametersQuery(ConnectionHandle connection, SystemRows rows) {
    super(connection, rows);
  }

  @Override
  protected void fill() throws DefinitionException {
    for (ProcedureInfo procedure : connection.getProcedures(firstPart).toArray()) {
      ColumnDefinition[] parameters = connection.getProcedureColumns(procedure.getName()).getColumns();
      for (int i = 0; i < parameters.length; i++) {
        ColumnDefinition parameter = parameters[i];
        if (StringUtils.matchesPattern(parameter.getName(), secondPart)) {
          rows.add(procedure.getCatalog(), procedure.getSchema(), procedure.getName(), i + 1, "input".equals(parameter.getProperty("ColumnKind")) ? "IN" : "OUT",
              parameter.getName(), typeName(parameter), StringUtils.toBoolean(parameter.getProperty("required"), false),
              description(parameter));
        }
      }
    }
  }
}
