package GarmeVik;

/** Gives the conditions a statement puts on one of its tables. */
interface ConditionSource {
  /** The table's conditions by column, or null when it has none; index -1 for every one. */
  ConditionMap getConditions(TableDefinition table, int index, PropagationMode usage, QueryOptions options) throws Exception;
}
