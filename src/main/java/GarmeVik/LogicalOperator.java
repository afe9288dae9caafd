/*
 * The two ways filter conditions are joined: And or Or.
 */
package GarmeVik;

public enum LogicalOperator {
  And, Or
}
