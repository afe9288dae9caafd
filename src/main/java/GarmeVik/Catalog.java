package GarmeVik;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The metadata a cache holds for one catalog: by kind, then by schema and table or procedure. */
class Catalog {
  private final TableInfo info;
  private final CacheOwner owner;
  /**
   * Concurrent maps, so stores and lookups from several threads need no outer lock.
   */
  private final Map<MetadataKind, Map<String, Object>> data = new ConcurrentHashMap<>();

  Catalog(TableInfo info, CacheOwner owner) {
    this.info = info;
    this.owner = owner;
  }

  TableInfo getInfo() {
    return info;
  }

  void store(MetadataKind what, String schema, String table, Object value) {
    // The inner map is made on the first store of a kind; a later store for the same schema and
    // table replaces the value.
    data.computeIfAbsent(what, kind -> new ConcurrentHashMap<>()).put(CacheKeys.of(schema, table), value);
  }

  /** Forgets a kind: one table's or procedure's entry, or with no table every entry of the kind. */
  void invalidate(MetadataKind what, String schema, String table) {
    Map<String, Object> entries = data.get(what);
    // With no table the whole kind is cleared, whatever schema is given.
    if (entries != null && table == null) {
      entries.clear();
    } else if (entries != null) {
      entries.remove(CacheKeys.of(schema, table));
    }
  }

  /** What is held of a kind, as a list (tables only of the types given, when any are); null when nothing is. */
  List<Object> collect(MetadataKind what, String schema, String table, String[] types) {
    Map<String, Object> entries = data.get(what);
    Object value = entries == null ? null : entries.get(CacheKeys.of(schema, table));
    if (value == null) {
      // null means nothing is held, unlike an empty list, which filtering can leave.
      return null;
    }
    // A copy, so filtering leaves the cached value alone; a single value becomes a one-item list.
    List<Object> items = new ArrayList<>(value instanceof List ? (List<?>) value : List.of(value));
    if (types != null) {
      // Only TableInfo items are filtered, and types match exactly, with case.
      items.removeIf(item -> item instanceof TableInfo && !Arrays.asList(types).contains(((TableInfo) item).getTableType()));
    }
    return items;
  }
}
