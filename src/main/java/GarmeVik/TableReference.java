package GarmeVik;

/** Where a statement names a table: the table it stands for. */
class TableReference {
  private final TableDefinition table;

  TableReference(TableDefinition table) {
    this.table = table;
  }

  TableDefinition getTable() {
    return table;
  }
}
