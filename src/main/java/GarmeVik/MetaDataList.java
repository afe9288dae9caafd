package GarmeVik;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of metadata entries (procedures) addressed by index or by name, which filters narrow; the
 * subclass says how an entry is named, compared and described.
 */
public abstract class MetaDataList {
  protected final List<Object> items;

  protected MetaDataList(Object[] items) {
    // The array is copied into a list of this object's own, so later changes to the array do not
    // show here.
    this.items = new ArrayList<>(Arrays.asList(items));
  }

  public int size() {
    return items.size();
  }

  public Object getAt(int index) throws DefinitionException {
    if (index < 0 || index >= items.size()) {
      // throwInvalidIndex must throw; if it returns, items.get throws IndexOutOfBoundsException.
      throwInvalidIndex(index);
    }
    return items.get(index);
  }

  public Object getByName(String name) throws DefinitionException {
    for (Object item : items) {
      // The first match wins and case is ignored. getEntryName must not return null, and a null
      // name matches nothing.
      if (getEntryName(item).equalsIgnoreCase(name)) {
        return item;
      }
    }
    throwInvalidName(name);
    // This is reached only when throwInvalidName returns without throwing.
    return null;
  }

  /** The entries that pass a filter, in order. */
  public Object[] select(int columnId, String columnName, String filterValue) {
    // columnId is passed through to acceptsFilter, which ignores it in this class.
    return items.stream().filter(item -> acceptsFilter(item, columnId, columnName, filterValue)).toArray();
  }

  public abstract String getStringColumn(int index, String name) throws DefinitionException;

  public abstract String getStringByName(String name, String columnName) throws DefinitionException;

  /** Whether an entry passes a filter: its column matches a LIKE pattern (null: all); a subclass adds its own columns ids. */
  protected boolean acceptsFilter(Object obj, int columnId, String columnName, String filterValue) {
    return StringUtils.matchesPattern(getColumnValue(obj, columnName), filterValue);
  }

  protected abstract String getColumnValue(Object obj, String columnName);

  protected abstract String getEntryName(Object obj);

  public abstract int compare(Object obj1, Object obj2);

  protected abstract void throwInvalidIndex(int index) throws DefinitionException;

  protected abstract void throwInvalidName(String name) throws DefinitionException;

  /** Case-insensitive; null sorts first. */
  protected static int compareNames(String a, String b) {
    // For example, (null, "a") gives -1, and ("B", "a") gives a positive number.
    return a == null ? (b == null ? 0 : -1) : b == null ? 1 : a.compareToIgnoreCase(b);
  }
}
