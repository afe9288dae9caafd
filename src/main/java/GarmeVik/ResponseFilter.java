package GarmeVik;

import java.util.ArrayList;
import java.util.List;

/** Drops response elements whose values at given paths ("/json/trashed") do not match. */
public abstract class ResponseFilter {
  protected final Filters filters = new Filters();

  /** Adds this filter's conditions; the row writer then applies them to the rows it commits. */
  public abstract void addFilters(RowWriter outputFilter) throws DefinitionException;

  public boolean accepts(RowData element) {
    for (String[] condition : filters.conditions) {
      // "/json/owners/0/displayName" becomes "owners.0.displayName", the key flatten gives. A
      // missing value counts as "", so an empty condition value matches it.
      if (!condition[1].equalsIgnoreCase(StringUtils.nullToEmpty(element.get(condition[0].replaceFirst("^/json/", "").replace('/', '.'))))) {
        return false;
      }
    }
    // With no conditions, every element is accepted.
    return true;
  }

  /** The conditions: path, value and operator. */
  protected static final class Filters {
    private final List<String[]> conditions = new ArrayList<>();

    public void add(String path, String value, FilterOperator operator) {
      conditions.add(new String[] {path, value, operator.name()});
    }
  }
}
