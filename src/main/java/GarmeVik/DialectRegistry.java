package GarmeVik;

/** The SQL dialects statements are written in: the driver writes its one, whatever the name. */
final class DialectRegistry {
  private DialectRegistry() {}

  static SqlDialect get(String name) {
    // Every name, null included, gives SqlDialect.SQL.
    return SqlDialect.SQL;
  }
}
