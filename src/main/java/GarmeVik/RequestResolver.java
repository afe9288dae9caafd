/*
 * Turns a ColumnSelection into a FilterNode; accepts reports whether resolve applies.
 */
package GarmeVik;

public interface RequestResolver {
  public FilterNode resolve(ColumnSelection selection) throws Exception;
  public boolean accepts(ColumnSelection selection);
}
