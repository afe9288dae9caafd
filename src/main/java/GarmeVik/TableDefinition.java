package GarmeVik;

/**
 * A table of a statement: its script's columns, under the name the statement qualifies them with
 * (its alias, else its own name), its place among the statement's tables and how it is joined.
 */
class TableDefinition {
  private final String name;
  private final String tableName;
  private final int index;
  private final JoinType joinType;
  private final FilterNode on;
  private final String schema;
  private final TableReference owner = new TableReference(this);
  private ConnectionInfo columns;

  TableDefinition(String name, String tableName, int index, JoinType joinType, FilterNode on) {
    this(name, tableName, index, joinType, on, null);
  }

  /** A table of a schema the statement names, such as INFORMATION_SCHEMA. */
  TableDefinition(String name, String tableName, int index, JoinType joinType, FilterNode on, String schema) {
    this.schema = schema;
    this.name = name;
    this.tableName = tableName;
    this.index = index;
    this.joinType = joinType;
    this.on = on;
  }

  /** The alias, else the table's name. */
  String getName() {
    return name;
  }

  String getTableName() {
    return tableName;
  }

  int getIndex() {
    return index;
  }

  JoinType getJoinType() {
    return joinType;
  }

  /** The ON condition it is joined by, or null. */
  FilterNode getOn() {
    return on;
  }

  /** The schema the statement names it in, or null. */
  String getSchema() {
    return schema;
  }

  /** Whether it is an INFORMATION_SCHEMA view. */
  boolean isInformationSchema() {
    return "INFORMATION_SCHEMA".equalsIgnoreCase(schema);
  }

  /** Gives the parser its name to read. */
  void parseName(NameParser parser) {
    parser.parse(tableName);
  }

  ConnectionInfo getColumns() throws DefinitionException {
    if (columns == null) {
      columns = isInformationSchema() ? new ConnectionInfo(new MetadataSource().getSystemRows(null, schema, tableName, null))
          : Operation.forName(tableName, false).getColumns();
    }
    return columns;
  }

  /** Whether the table is a query of its own; the driver reads named tables only. */
  boolean isDerived() {
    return false;
  }

  TableDefinition getDerivedTable() {
    return null;
  }

  TableReference getOwner() {
    return owner;
  }
}
