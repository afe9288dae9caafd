/*
 * Lists one row for each column of each table that tables() yields, keeping only the columns whose
 * names match secondPart as a pattern.
 */
package GarmeVik;

/** INFORMATION_SCHEMA.COLUMNS: the columns of each table (narrowed by the parts: table, column). */
class ColumnsQuery extends MetadataQuery {
  ColumnsQuery(ConnectionHandle connection, SystemRows rows) {
    super(connection, rows);
  }

  @Override
  protected void fill() throws DefinitionException {
    for (TableInfo table : tables()) {
      ColumnDefinition[] columns = connection.getColumns(table.getTableName()).getColumns();
      for (int i = 0; i < columns.length; i++) {
        ColumnDefinition column = columns[i];
        if (StringUtils.matchesPattern(column.getName(), secondPart)) {
          // The ordinal is the column's place in its table's definition, counting from 1, so a
          // filtered-out column still leaves a gap: a third column is 3 even when the first two
          // are skipped.
          rows.add(table.getCatalogName(), table.getSchemaName(), table.getTableName(), column.getName(), i + 1, column.getProperty("default"),
              column.isNullable() ? "YES" : "NO", typeName(column), column.getPrecision(), column.isKey(), column.isReadOnly(),
              description(column));
        }
      }
    }
  }
}
