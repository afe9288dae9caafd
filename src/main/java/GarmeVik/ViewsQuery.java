package GarmeVik;

/** INFORMATION_SCHEMA.VIEWS: the views, which take no writes. */
class ViewsQuery extends MetadataQuery {
  ViewsQuery(ConnectionHandle connection, SystemRows rows) {
    super(connection, rows);
  }

  @Override
  protected void fill() throws DefinitionException {
    for (TableInfo view : tables("VIEW")) {
      rows.add(view.getCatalogName(), view.getSchemaName(), view.getTableName(), "NO", view.getDescription());
    }
  }
}
