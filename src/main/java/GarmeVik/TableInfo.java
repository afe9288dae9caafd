package GarmeVik;

import java.util.Map;
import java.util.TreeMap;

/** A table, view or system table of a catalog and schema, or (with only a catalog) the catalog. */
public class TableInfo {
  private final String catalog;
  private final String schema;
  private final String name;
  private final String type;
  private final String description;
  private final boolean defined;
  private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  /** A table: its place, name and type (TABLE, VIEW, SYSTEM TABLE), description, internal name, whether a script defines it, and its other properties. */
  public TableInfo(String catalog, String schema, String name, String type, String description, String internalName, boolean defined,
      Map<String, String> properties) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.type = type;
    this.description = description;
    this.defined = defined;
    if (properties != null) {
      this.properties.putAll(properties);
    }
    if (internalName != null) {
      this.properties.put("InternalTableName", internalName);
    }
  }

  /** A catalog, with its description. */
  public TableInfo(String catalog, String description) {
    this(catalog, null, null, null, description, null, true, null);
  }

  public String getCatalogName() {
    return catalog;
  }

  public String getSchemaName() {
    return schema;
  }

  public String getTableName() {
    return name;
  }

  public String getTableType() {
    return type;
  }

  public String getDescription() {
    return description;
  }

  public boolean isDefined() {
    return defined;
  }

  public String getProperty(String name) {
    return properties.get(name);
  }
}
