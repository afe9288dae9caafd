package GarmeVik;

/**
 * Which part of the driver an error comes from: its core (schema, metadata) or its SQL engine,
 * whose SQL is the one dialect the driver writes.
 */
public enum SqlDialect {
  CORE, SQL;

  /** A statement read from SQL, written as SQL again. */
  String translate(ApiRequest sql) {
    // Both constants give back the same text, with no rewriting.
    return sql.getText();
  }
}
