package GarmeVik;

import java.util.Map;
import java.util.TreeMap;

/** A stored procedure of a catalog and schema: its name, description and type, whether it is internal, and its other values. */
public class ProcedureInfo {
  private final String catalog;
  private final String schema;
  private final String name;
  private final String description;
  private final boolean internal;
  /**
   * Keys ignore case, so getValue("description") finds "Description".
   */
  private final Map<String, String> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  public ProcedureInfo(String catalog, String schema, String name, String description, boolean internal) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.description = description;
    this.internal = internal;
    // The description is also a value under "Description"; a null description is stored as null.
    values.put("Description", description);
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  /** Every procedure of a script may give a result set: procedureReturnsResult. */
  public String getProcedureType() {
    // The same for every procedure: procedureReturnsResult, as decimal text.
    return String.valueOf(java.sql.DatabaseMetaData.procedureReturnsResult);
  }

  public boolean isInternal() {
    return internal;
  }

  public String getValue(String name) {
    return values.get(name);
  }
}
