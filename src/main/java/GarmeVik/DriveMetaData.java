/*
 * Answers DatabaseMetaData calls from the driver's own tables. The method name picks a JDBC result
 * layout, the switch fills its rows from the ConnectionHandle, and the rows are then copied into a
 * QueryRunner.Result in that layout's column order. Tables, columns, keys and procedures are
 * listed only when the requested catalog and schema are the driver's.
 */
package GarmeVik;

import java.sql.DatabaseMetaData;

/**
 * The results of DatabaseMetaData's catalog methods, in JDBC's columns (system-tables.txt), from a
 * connection's metadata: catalogs, schemas, table types, tables, columns, primary keys, indexes,
 * procedures and their columns. Name arguments are JDBC patterns; another catalog or schema than
 * the driver's has nothing.
 */
public final class DriveMetaData {
  private DriveMetaData() {}

  /** The result of a DatabaseMetaData method, or null for a method that is none of these. */
  public static QueryRunner.Result answer(String method, Object[] args, ConnectionHandle handle) throws DefinitionException {
    // Drops the get prefix: getTables gives TABLES, getPrimaryKeys gives PRIMARYKEYS and
    // getProcedureColumns gives PROCEDURECOLUMNS.
    String name = method.substring(3).toUpperCase();
    ColumnDefinition[] columns = new MetadataSource().getSystemRows(null, "JDBC", name, null);
    // No columns means there is no JDBC layout for this method, and null tells the caller that it
    // is not answered here.
    if (columns.length == 0) {
      return null;
    }
    SystemRows rows = SystemRows.of(columns);
    String catalog = args == null || args.length == 0 ? null : (String) args[0];
    String schema = args == null || args.length < 2 ? null : (String) args[1];
    // args[0] and args[1] are the catalog and schema that JDBC methods take first. An empty
    // catalog counts as null, and an empty schema pattern is passed on as null.
    boolean ours = (catalog == null || catalog.isEmpty() || ColumnUtils.sameName(catalog, ConnectionHandle.CATALOG))
        && StringUtils.matchesPattern(ConnectionHandle.SCHEMA, schema == null || schema.isEmpty() ? null : schema);
    switch (name) {
      case "CATALOGS":
        for (Object info : handle.getCatalogs()) {
          rows.add(((TableInfo) info).getCatalogName());
        }
        break;
      case "SCHEMAS":
        // One row, with the schema before the catalog as getSchemas orders them; this case and the
        // two around it ignore the catalog and schema arguments.
        rows.add(ConnectionHandle.SCHEMA, ConnectionHandle.CATALOG);
        break;
      case "TABLETYPES":
        for (String type : new String[] {"SYSTEM TABLE", "TABLE", "VIEW"}) {
          rows.add(type);
        }
        break;
      case "TABLES":
        // args[2] is the table name pattern and args[3] the array of table types.
        for (TableInfo table : ours ? handle.getTables((String) args[2], (String[]) args[3]).getTables() : new TableInfo[0]) {
          rows.add(table.getCatalogName(), table.getSchemaName(), table.getTableName(), table.getTableType(), table.getDescription());
        }
        break;
      case "COLUMNS":
        for (TableInfo table : ours ? handle.getTables((String) args[2], null).getTables() : new TableInfo[0]) {
          ColumnDefinition[] list = handle.getColumns(table.getTableName()).getColumns();
          // i counts over all of the table's columns before the name filter, so ORDINAL_POSITION
          // stays the column's place in the table even when other columns are filtered out.
          for (int i = 0; i < list.length; i++) {
            ColumnDefinition column = list[i];
            if (StringUtils.matchesPattern(column.getName(), (String) args[3])) {
              int nullable = column.isNullable() ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls;
              // Values follow getColumns' 24 columns in order; DECIMAL_DIGITS is 0 and
              // NUM_PREC_RADIX is 10 for every column, and COLUMN_SIZE and CHAR_OCTET_LENGTH both
              // take the precision.
              rows.add(table.getCatalogName(), table.getSchemaName(), table.getTableName(), column.getName(), column.getDataType(), MetadataQuery.typeName(column),
                  column.getPrecision(), null, 0, 10, nullable, MetadataQuery.description(column), column.getProperty("default"), null, null, column.getPrecision(), i + 1,
                  column.isNullable() ? "YES" : "NO", null, null, null, null, "NO", "NO");
            }
          }
        }
        break;
      case "PRIMARYKEYS":
        // A null table name gives no rows, and each key is named after its table, for example
        // PK_Files for a table Files.
        if (ours && args[2] != null) {
          handle.keys((String) args[2], null, null, (table, key, seq) -> rows.add(table.getCatalogName(), table.getSchemaName(), table.getTableName(),
              key.getName(), seq, "PK_" + table.getTableName()));
        }
        break;
      case "INDEXINFO":
        if (ours && args[2] != null) {
          // The primary key is reported as a unique, ascending index of type tableIndexOther.
          handle.keys((String) args[2], null, null, (table, key, seq) -> rows.add(table.getCatalogName(), table.getSchemaName(), table.getTableName(),
              false, null, "PK_" + table.getTableName(), DatabaseMetaData.tableIndexOther, seq, key.getName(), "A"));
        }
        break;
      case "PROCEDURES":
        for (ProcedureInfo procedure : ours ? handle.getProcedures((String) args[2]).toArray() : new ProcedureInfo[0]) {
          rows.add(procedure.getCatalog(), procedure.getSchema(), procedure.getName(), null, null, null, procedure.getDescription(),
              procedure.getProcedureType(), procedure.getName());
        }
        break;
      default:
        // Any other method name that has a layout is answered as procedure columns, with args[2]
        // as the procedure pattern and args[3] as the column pattern.
        for (ProcedureInfo procedure : ours ? handle.getProcedures((String) args[2]).toArray() : new ProcedureInfo[0]) {
          ColumnDefinition[] list = handle.getProcedureColumns(procedure.getName()).getColumns();
          for (int i = 0; i < list.length; i++) {
            ColumnDefinition column = list[i];
            // A column whose ColumnKind is input is an IN parameter and any other is a result
            // column; a required one is reported as not nullable, with IS_NULLABLE NO.
            boolean input = "input".equals(column.getProperty("ColumnKind"));
            boolean required = StringUtils.toBoolean(column.getProperty("required"), false);
            if (StringUtils.matchesPattern(column.getName(), (String) args[3])) {
              rows.add(procedure.getCatalog(), procedure.getSchema(), procedure.getName(), column.getName(),
                  input ? DatabaseMetaData.procedureColumnIn : DatabaseMetaData.procedureColumnResult, column.getDataType(), MetadataQuery.typeName(column),
                  column.getPrecision(), column.getPrecision(), 0, 10, required ? DatabaseMetaData.procedureNoNulls : DatabaseMetaData.procedureNullable,
                  MetadataQuery.description(column), column.getProperty("default"), null, null, column.getPrecision(), i + 1, required ? "NO" : "YES", procedure.getName());
            }
          }
        }
    }
    QueryRunner.Result result = new QueryRunner.Result();
    for (ColumnDefinition column : columns) {
      result.columns.add(column);
      result.labels.add(column.getName());
    }
    for (RowData row : rows.getRows()) {
      // Each row is read column by column through QueryRunner.value, giving one array per row in
      // the layout's order.
      Object[] values = new Object[columns.length];
      for (int i = 0; i < values.length; i++) {
        values[i] = QueryRunner.value(row, columns[i]);
      }
      result.rows.add(values);
    }
    return result;
  }
}
