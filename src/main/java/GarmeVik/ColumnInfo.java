package GarmeVik;

/** A column's name, SQL type (java.sql.Types) and size. */
class ColumnInfo {
  final String name;
  final int type;
  final int size;

  ColumnInfo(String name, int type, int size) {
    this.name = name;
    this.type = type;
    this.size = size;
  }

  static ColumnInfo of(ColumnDefinition column) {
    // The size is the column's precision, e.g. 10 for INTEGER and 2000 for VARCHAR.
    return new ColumnInfo(column.getName(), column.getDataType(), column.getPrecision());
  }
}
