package GarmeVik;

/** Which part of the driver an error comes from: its core (schema, metadata) or its SQL engine. */
public enum SqlDialect {
  CORE, SQL
}
