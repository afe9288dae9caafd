package GarmeVik;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The driver's metadata as one connection reads it: its catalog and schema, its tables, views and
 * system tables, their columns and keys, its procedures and their parameters, read from the
 * scripts and kept in the connection's metadata cache (CatalogCache) until it is cleared.
 */
public class ConnectionHandle extends CacheOwner {
  /**
   * The one catalog and schema every table and procedure belongs to.
   */
  static final String CATALOG = "GoogleDrive";
  static final String SCHEMA = "GoogleDrive";
  private final QueryOptions options;
  private final CatalogCache cache = new CatalogCache(this);

  ConnectionHandle(QueryOptions options) {
    this.options = options;
  }

  @Override
  void clear() {
    // Marks the cache empty, so the next read loads again from the scripts.
    cacheState = CacheState.Empty;
  }

  /** What the cache holds of a kind for a schema's entry, or a table's; read and kept when it holds nothing. */
  private List<Object> cached(MetadataKind kind, String table, Loader loader) throws DefinitionException {
    // Entries are keyed by kind, catalog, schema and table; a null table is the schema's own
    // entry.
    List<Object> held = cache.collect(kind, CATALOG, SCHEMA, table, null);
    if (held == null) {
      if (options.getLog() != null) {
        options.getLog().log(3, "METADATA", "Reading %s%s", kind, table == null ? "" : " of " + table);
      }
      // Read only on a miss; later calls take the cached list until it is invalidated or cleared.
      held = loader.load();
      cache.store(kind, CATALOG, SCHEMA, table, held);
    }
    return held;
  }

  private interface Loader {
    List<Object> load() throws DefinitionException;
  }

  /** The connection's catalogs: the one it has. */
  List<Object> getCatalogs() {
    List<Object> catalogs = cache.collect(MetadataKind.Catalogs, null, null, null, null);
    if (catalogs == null) {
      // The one catalog is stored and the cache marked full before it is read back, so the list
      // returned is what the cache holds.
      cache.store(MetadataKind.Catalogs, CATALOG, null, null, new Catalog(new TableInfo(CATALOG, "Google Drive"), this));
      cache.state = CacheState.Full;
      catalogs = cache.collect(MetadataKind.Catalogs, null, null, null, null);
    }
    return catalogs;
  }

  /**
   * The tables, views and system tables whose names match the pattern, of the types given (null:
   * every type), by name; hidden and internal ones left out.
   */
  CatalogTableList getTables(String pattern, String[] types) throws DefinitionException {
    // Tables and views are cached apart, so either can be invalidated alone.
    List<Object> all = new ArrayList<>(cached(MetadataKind.Tables, null, () -> load("TABLE")));
    all.addAll(cached(MetadataKind.Views, null, () -> load("VIEW")));
    CatalogTableList tables = new CatalogTableList(all.toArray(new TableInfo[0]));
    // The entries that select(1001) yields are removed before the name pattern is matched.
    all.removeAll(Arrays.asList(tables.select(1001, null, null)));
    tables = new CatalogTableList(Arrays.stream(new CatalogTableList(all.toArray(new TableInfo[0])).select(FilterableList.LIKE, pattern, "TableName"))
        .toArray(TableInfo[]::new));
    // The types are joined with commas for the IN match; null passes through as null.
    tables = new CatalogTableList(Arrays.stream(tables.select(FilterableList.IN, types == null ? null : String.join(",", types), "TableType"))
        .sorted(tables::compare).toArray(TableInfo[]::new));
    return tables;
  }

  /** The tables or views the scripts define; the system tables go with the tables. */
  private List<Object> load(String type) throws DefinitionException {
    List<Object> tables = new ArrayList<>();
    for (String[] definition : GoogleDriveTables.forGoogleDrive().getTableDefinitions()) {
      // The first field of a definition is its type and the third its name.
      if (definition[0].equals(type)) {
        tables.add(info(definition[2], type));
      }
    }
    for (String name : type.equals("TABLE") ? GoogleDriveTables.forGoogleDrive().getTableNames() : new String[0]) {
      // System tables are SYS_ names that end in .RSD; the four characters of the extension are
      // stripped, so SYS_X.RSD becomes SYS_X.
      if (name.startsWith("SYS_") && name.endsWith(".RSD")) {
        tables.add(info(name.substring(0, name.length() - 4), "SYSTEM TABLE"));
      }
    }
    return tables;
  }

  private static TableInfo info(String name, String type) throws DefinitionException {
    Operation script = Operation.forName(name, false);
    // A hidden or internal script gives a table marked as not shown.
    return new TableInfo(CATALOG, SCHEMA, script.getTitle(), type, script.getDescription(), null, !isHidden(script), null);
  }

  /** Whether a script is hidden (other:ishidden) or internal (other:isinternal). */
  private static boolean isHidden(Operation script) {
    return StringUtils.toBoolean(script.getProperty("other:ishidden"), false) || StringUtils.toBoolean(script.getProperty("other:isinternal"), false);
  }

  /** A table's columns as its script declares them, but for hidden and pseudo columns. */
  ConnectionInfo getColumns(String table) throws DefinitionException {
    // Keyed by the script's title, so different spellings of the same name share one cache entry.
    String title = Operation.forName(table, false).getTitle();
    List<Object> columns = cached(MetadataKind.TableColumns, title, () -> {
      try {
        return Arrays.asList((Object[]) Operation.forName(title, false).getColumns().filterColumns(title, false, (t, c) -> false).getColumns());
      } catch (Exception e) {
        // The loader may only throw DefinitionException, so other failures are wrapped.
        throw ErrorFactory.wrap(e);
      }
    });
    return new ConnectionInfo(columns.toArray(new ColumnDefinition[0]));
  }

  /** A table's key columns, in order. */
  List<ColumnDefinition> getKeys(String table) throws DefinitionException {
    List<ColumnDefinition> keys = new ArrayList<>();
    for (ColumnDefinition column : getColumns(table).getColumns()) {
      // In the order the script declares them.
      if (column.isKey()) {
        keys.add(column);
      }
    }
    return keys;
  }

  /** Takes a key column of a table, with its place in the table's key. */
  interface KeyVisitor {
    void visit(TableInfo table, ColumnDefinition key, int seq);
  }

  /** Each key column matching a pattern (null: all) of each table matching a pattern, of the types given (null: all). */
  void keys(String tablePattern, String[] types, String columnPattern, KeyVisitor visitor) throws DefinitionException {
    for (TableInfo table : getTables(tablePattern, types).getTables()) {
      // The sequence restarts at 1 per table and counts only the key columns matching the pattern.
      int seq = 0;
      for (ColumnDefinition key : getKeys(table.getTableName())) {
        if (StringUtils.matchesPattern(key.getName(), columnPattern)) {
          visitor.visit(table, key, ++seq);
        }
      }
    }
  }

  /** The procedures whose names match the pattern, by name; internal and hidden ones left out. */
  ProcedureMetaDataList getProcedures(String pattern) throws DefinitionException {
    List<Object> all = cached(MetadataKind.Procedures, null, () -> {
      List<Object> procedures = new ArrayList<>();
      for (String name : GoogleDriveTables.forGoogleDrive().getTableNames()) {
        // Procedures are the .RSB names, with their extension stripped.
        if (name.endsWith(".RSB")) {
          // The true flag asks for a procedure's script, not a table's.
          Operation script = Operation.forName(name.substring(0, name.length() - 4), true);
          procedures.add(new ProcedureInfo(CATALOG, SCHEMA, script.getTitle(), script.getDescription(), isHidden(script)));
        }
      }
      return procedures;
    });
    ProcedureMetaDataList procedures = new ProcedureMetaDataList(all.toArray(new ProcedureInfo[0]));
    procedures = new ProcedureMetaDataList(Arrays.stream(procedures.select(1001, null, null)).toArray(ProcedureInfo[]::new));
    return new ProcedureMetaDataList(Arrays.stream(procedures.select(0, "ProcedureName", pattern)).sorted(procedures::compare).toArray(ProcedureInfo[]::new));
  }

  /** A procedure's inputs and outputs, as its script declares them. */
  ConnectionInfo getProcedureColumns(String procedure) throws DefinitionException {
    String title = Operation.forName(procedure, true).getTitle();
    List<Object> columns = cached(MetadataKind.ProcedureParameters, title, () -> {
      List<Object> parameters = new ArrayList<>(Arrays.asList((Object[]) Operation.forName(title, true).getColumns().getColumns()));
      // The "*" column is not a parameter, so it is left out.
      parameters.removeIf(column -> ((ColumnDefinition) column).getName().equals("*"));
      return parameters;
    });
    return new ConnectionInfo(columns.toArray(new ColumnDefinition[0]));
  }

  /** Forgets a kind of metadata (SYS_CLEARMETADATACACHE's CacheType; All: everything), or only a table's or procedure's. */
  void invalidate(String cacheType, String name) throws DefinitionException {
    // An empty type or All clears every kind, which is done by naming no catalog.
    MetadataKind kind = StringUtils.isEmpty(cacheType) || cacheType.equalsIgnoreCase("All") ? MetadataKind.Catalogs : null;
    for (MetadataKind candidate : MetadataKind.values()) {
      // A cache type that names a kind (in any case) takes that kind instead.
      kind = candidate.name().equalsIgnoreCase(cacheType) ? candidate : kind;
    }
    if (kind == null) {
      throw ErrorFactory.create("The cache type '{0}' is not one of All, Tables, Views, TableColumns, Procedures, ProcedureParameters.", cacheType);
    }
    boolean perName = kind == MetadataKind.TableColumns || kind == MetadataKind.ProcedureParameters;
    // Only TableColumns and ProcedureParameters can be cleared for one name; other kinds are
    // cleared in full.
    String entry = perName && !StringUtils.isEmpty(name) ? Operation.forName(name, kind == MetadataKind.ProcedureParameters).getTitle() : null;
    cache.invalidate(kind, kind == MetadataKind.Catalogs ? null : CATALOG, SCHEMA, entry);
  }

  /** The rows of sys_indexes: each table's key index, a row per key column. */
  List<RowData> listIndexes() throws DefinitionException {
    SystemRows rows = SystemRows.of(Operation.forName("sys_indexes", false).getColumns().getColumns());
    // One row per key column, each under the index name PK_ followed by the table.
    keys(null, new String[] {"TABLE", "VIEW"}, null, (table, key, seq) -> rows.add("PK_" + table.getTableName(), key.getName(), CATALOG, SCHEMA,
        table.getTableName(), true, true, MetadataQuery.typeName(key), "A"));
    return rows.getRows();
  }

  /** Tests the connection: a request to the API that fails as the connection would. */
  void testConnection() throws DefinitionException {
    // Only asks who the user is; any failure of the request surfaces as the connection's failure.
    FileEntities.create(options, DriveRequestFactory.BASE + "about?fields=user").send("GET");
  }
}
