package GarmeVik;

/** What condition maps are combined for: the values each column may take, or a plan's order. */
enum PropagationMode {
  /**
   * join in QueryRunner combines a table's conditions with ValuePropagation.
   */
  ValuePropagation, Optimized
}
