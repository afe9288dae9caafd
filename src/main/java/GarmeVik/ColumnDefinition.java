package GarmeVik;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Map;

/**
 * A column of a table or procedure as its script declares it: name, SQL type (java.sql.Types)
 * and the script's attributes as properties, looked up without regard to case.
 */
public class ColumnDefinition {
  private final String name;
  private String tableName;
  /**
   * VARCHAR until an xs:type property says otherwise.
   */
  private int dataType = Types.VARCHAR;
  private final Hashtable<String, String> properties = new Hashtable<>();

  public ColumnDefinition(String name, String tableName) {
    this.name = name;
    this.tableName = tableName;
  }

  /** The column with these properties added (non-text values as their text). */
  public static ColumnDefinition withProperties(ColumnDefinition column, Map<String, Object> properties) {
    // Keys go through setProperty, so their case is dropped and xs:type also sets the type; a null
    // value becomes "null".
    properties.forEach((key, value) -> column.setProperty(key, String.valueOf(value)));
    return column;
  }

  /** A copy of the column with another SQL type. */
  public static ColumnDefinition convert(ColumnDefinition column, int type) {
    // The properties are copied without setProperty and the type is set last, so it overrides any
    // xs:type among them.
    return column.copyInto(new ColumnDefinition(column.name, column.tableName), type);
  }

  protected <T extends ColumnDefinition> T copyInto(T copy, int type) {
    ((ColumnDefinition) copy).properties.putAll(properties);
    ((ColumnDefinition) copy).dataType = type;
    return copy;
  }

  /** The SQL type of an xs:type name of a script. */
  static int typeOf(String xsType) {
    // Null means string, names are compared without case, and unknown names give VARCHAR. Example:
    // "dateTime" gives TIMESTAMP.
    switch (xsType == null ? "string" : xsType.toLowerCase()) {
      case "boolean": return Types.BOOLEAN;
      case "datetime": return Types.TIMESTAMP;
      case "date": return Types.DATE;
      case "time": return Types.TIME;
      case "int": case "integer": return Types.INTEGER;
      case "long": return Types.BIGINT;
      case "double": case "float": return Types.DOUBLE;
      case "decimal": return Types.DECIMAL;
      default: return Types.VARCHAR;
    }
  }

  public void setProperty(String key, String value) {
    // Keys are kept lower-case and getProperty lowers its key too, so lookups ignore case.
    properties.put(key.toLowerCase(), value);
    if (key.equalsIgnoreCase("xs:type")) {
      // A later xs:type replaces the type set by an earlier one.
      dataType = typeOf(value);
    }
  }

  public String getProperty(String key) {
    return properties.get(key.toLowerCase());
  }

  public String getName() {
    return name;
  }

  public String getColumnName() {
    return name;
  }

  public String getColumnLabel() {
    return name;
  }

  public String getTableName() {
    return tableName;
  }

  public String getTableAlias() {
    return tableName;
  }

  public String getSchemaName() {
    // Every column reports the same schema and catalog name.
    return "GoogleDrive";
  }

  public String getCatalogName() {
    return "GoogleDrive";
  }

  public int getDataType() {
    return dataType;
  }

  public int getPrecision() {
    // Types not listed, DATE, TIME and DECIMAL among them, get 2000.
    switch (dataType) {
      case Types.BOOLEAN: return 1;
      case Types.INTEGER: return 10;
      case Types.BIGINT: return 19;
      case Types.TIMESTAMP: return 23;
      case Types.DOUBLE: return 15;
      default: return 2000;
    }
  }

  public boolean isKey() {
    return StringUtils.toBoolean(getProperty("key"), false);
  }

  /** The "Table.Column" this column references, or null. */
  public String getReference() {
    return getProperty("references");
  }

  public boolean isNullable() {
    return !StringUtils.toBoolean(getProperty("required"), false);
  }

  public boolean isSearchable() {
    return true;
  }

  public boolean isReadOnly() {
    return StringUtils.toBoolean(getProperty("readonly"), false);
  }

  public boolean isWritable() {
    return !isReadOnly();
  }

  public boolean isDefinitelyWritable() {
    // The same as isWritable: no column is writable only sometimes.
    return isWritable();
  }

  /** Hidden columns (other:ishidden) are left out of SELECT * and the metadata. */
  public boolean isHidden() {
    return StringUtils.toBoolean(getProperty("other:ishidden"), false);
  }
}
