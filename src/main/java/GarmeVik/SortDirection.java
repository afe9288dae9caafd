/*
 * The two directions a sort column can take: ascending and descending.
 */
package GarmeVik;

public enum SortDirection {
  Asc, Desc
}
