/*
 * The five kinds of statement the driver runs, one constant for each.
 */
package GarmeVik;

public enum OperationType {
  SELECT, INSERT, UPDATE, DELETE, EXECUTE
}
