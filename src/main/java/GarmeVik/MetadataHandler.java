package GarmeVik;

/** Lists the metadata of a connection's schema for the statements a handler runs. */
interface MetadataHandler {
  /**
   * Every method may throw any Exception, not only DefinitionException, so callers must catch
   * broadly.
   */
  TableInfo[] getTables() throws Exception;

  SchemaObject[] listSchemaObjects(String type) throws Exception;

  KeyInfo[] listKeys(String database, String table, String key, String[] types) throws Exception;

  /** The columns of a system table whose names match the patterns. */
  ColumnDefinition[] getSystemRows(String catalogPattern, String schemaPattern, String tableNamePattern, String columnNamePattern) throws Exception;

  ProcedureInfo[] listProcedures(String catalog, String schema, String typeName) throws Exception;

  FunctionInfo[] listFunctions(String catalog, String schema, String name, int type) throws Exception;

  ParameterInfo[] listParameters(String catalog, String schema, String routine) throws Exception;

  RelationInfo[] listForeignKeys(String catalog, String schema, String table) throws Exception;

  GrantInfo[] listPrivileges(String catalog, String schema, String table) throws Exception;

  /**
   * Views come back as RelationInfo, the same type that foreign keys use.
   */
  RelationInfo[] listViews(String catalog, String schema, String view) throws Exception;

  /**
   * Triggers come back as GrantInfo, the same type that privileges use.
   */
  GrantInfo[] listTriggers(String catalog, String schema, String table) throws Exception;
}
