package GarmeVik;

/** A cursor that reads a table's rows for the keys of a key table. */
interface QueryCursor {
  /** The table's rows for every key of the key table. */
  QueryNode open(ResultTable keys) throws Exception;
}
