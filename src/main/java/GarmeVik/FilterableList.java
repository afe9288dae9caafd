package GarmeVik;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of metadata items (tables) addressed by index or by name, which filters narrow; the
 * subclass says how an item is named, compared and described.
 */
public abstract class FilterableList {
  /** Keeps the items whose field matches a pattern (% and _ as in LIKE, without regard to case; null matches all). */
  public static final int LIKE = 0;
  /** Keeps the items whose field is one of the comma-separated values (null: all of them). */
  public static final int IN = 1;
  protected final List<Object> items;

  protected FilterableList(Object[] items) {
    // Copies the array, so later changes to the array do not reach the list.
    this.items = new ArrayList<>(Arrays.asList(items));
  }

  public int getCount() {
    return items.size();
  }

  public Object getItem(int index) throws DefinitionException {
    if (index < 0 || index >= items.size()) {
      // throwInvalidIndex is expected to throw; if it returns, items.get throws
      // IndexOutOfBoundsException instead.
      throwInvalidIndex(index);
    }
    return items.get(index);
  }

  public Object getItemByName(String name) throws DefinitionException {
    for (Object item : items) {
      // Compares names without regard to case, and with duplicate names the first one wins.
      if (getObjectTableName(item).equalsIgnoreCase(name)) {
        return item;
      }
    }
    throwInvalidName(name);
    // Reached only when throwInvalidName returns without throwing.
    return null;
  }

  /** The items that pass a filter, in order. */
  public Object[] select(int operator, String valueToMatch, String fieldName) {
    return items.stream().filter(item -> matchesFilterObject(item, operator, valueToMatch, fieldName)).toArray();
  }

  public abstract String getColumnValue(int index, String columnName) throws DefinitionException;

  public abstract String getColumnValueByName(String name, String columnName) throws DefinitionException;

  /** Whether an item passes a filter: LIKE or IN on one of its fields; a subclass adds its own operators. */
  protected boolean matchesFilterObject(Object object, int operator, String valueToMatch, String fieldName) {
    String value = getObjectFieldValue(object, fieldName);
    // Any operator other than IN is treated as LIKE. IN values are split on commas, with the
    // spaces around them dropped, as in "Files, Docs".
    return operator == IN ? valueToMatch == null || StringUtils.inArray(valueToMatch.split("\\s*,\\s*"), value, true)
        : StringUtils.matchesPattern(value, valueToMatch);
  }

  protected abstract String getObjectFieldValue(Object object, String fieldName);

  protected abstract String getObjectTableName(Object object);

  public abstract int compare(Object object1, Object object2);

  protected abstract void throwInvalidIndex(int index) throws DefinitionException;

  protected abstract void throwInvalidName(String name) throws DefinitionException;

  /** Case-insensitive; null sorts first. */
  protected static int compareStrings(String a, String b) {
    // For example, (null, "a") gives -1 and (null, null) gives 0.
    return a == null ? (b == null ? 0 : -1) : b == null ? 1 : a.compareToIgnoreCase(b);
  }
}
