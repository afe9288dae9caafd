package GarmeVik;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/** Maps the values of a response element onto the columns of its table. */
public final class SchemaHelper {
  private SchemaHelper() {}

  public static ConnectionInfo getSchema(RowWriter row, String entityName) {
    return row.getColumns();
  }

  /** Copies each value found under a column's internal name to the column's own name. */
  public static void mapInternalNames(HashMap<String, String> values, ConnectionInfo schema, String nameProperty) {
    for (ColumnDefinition column : schema.getColumns()) {
      // A column with no internal-name property is looked up under its own name; both sides are
      // lower-cased to match RowData keys.
      String internal = StringUtils.normalize(StringUtils.coalesce(column.getProperty(nameProperty), column.getName()));
      if (values.containsKey(internal)) {
        // The value also stays under the internal key.
        values.put(StringUtils.normalize(column.getName()), values.get(internal));
      }
    }
  }

  /** The columns of the table by the key their values are kept under. */
  public static void buildColumnMap(HashMap<String, String> values, ConnectionInfo schema, ApiRequest statement, Hashtable<String, String> map) {
    for (ColumnDefinition column : schema.getColumns()) {
      // Keyed by the lower-case name, the form the values map uses, and mapped to the column's
      // name as declared.
      map.put(StringUtils.normalize(column.getName()), column.getName());
    }
  }

  /** Drops the element's values that belong to no column. */
  public static void applyColumnMap(HashMap<String, String> values, Vector<String> keys, Hashtable<String, String> map) {
    // The loop runs over keys, a separate list, so removing from values does not disturb it; keys
    // must be lower case for the lookup to match.
    for (String key : keys) {
      if (!map.containsKey(key)) {
        values.remove(key);
      }
    }
  }
}
