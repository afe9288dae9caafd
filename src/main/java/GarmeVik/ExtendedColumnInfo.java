package GarmeVik;

/** A column that keeps its own kind when converted to another SQL type. */
public class ExtendedColumnInfo extends ColumnDefinition {
  public ExtendedColumnInfo(String name, String tableName) {
    super(name, tableName);
  }

  public static ExtendedColumnInfo convert(ExtendedColumnInfo column, int type) {
    return column.copyInto(new ExtendedColumnInfo(column.getName(), column.getTableName()), type);
  }
}
