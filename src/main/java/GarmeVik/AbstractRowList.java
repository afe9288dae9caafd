package GarmeVik;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of metadata rows (columns, tables, procedures) addressed by index or by name; the
 * subclass says how a row is named, compared and described.
 */
public abstract class AbstractRowList {
  protected final List<Object> rows;

  protected AbstractRowList(Object[] items) {
    // Copied into an ArrayList because the list from Arrays.asList is fixed-size, and add would
    // throw on it.
    rows = new ArrayList<>(Arrays.asList(items));
  }

  public int size() {
    return rows.size();
  }

  public void add(Object item) {
    rows.add(item);
  }

  public Object getItem(int index) throws DefinitionException {
    if (index < 0 || index >= rows.size()) {
      // If the subclass's method returns instead of throwing, rows.get below still throws
      // IndexOutOfBoundsException.
      throwInvalidColumnIndex(index);
    }
    return rows.get(index);
  }

  public Object getItemByName(String name) throws DefinitionException {
    for (Object row : rows) {
      // The first match wins, ignoring case, and a null name matches no row.
      if (getColumnKey(row).equalsIgnoreCase(name)) {
        return row;
      }
    }
    throwInvalidColumnName(name);
    // Reached only when throwInvalidColumnName returns without throwing.
    return null;
  }

  public abstract String getFieldValue(int index, String fieldName) throws DefinitionException;

  public abstract String getFieldValue(String name, String fieldName) throws DefinitionException;

  protected abstract String getFieldValue(Object target, String fieldName);

  protected abstract String getColumnKey(Object target);

  public abstract int compare(Object a, Object b);

  protected abstract void throwInvalidColumnIndex(int index) throws DefinitionException;

  protected abstract void throwInvalidColumnName(String name) throws DefinitionException;

  /** Whether a row matches a name; subclasses add their own flag types. */
  protected boolean matchesFlag(Object target, int type, String unqualifiedName, String qualifiedName) {
    // A null name matches every row.
    return unqualifiedName == null || unqualifiedName.equalsIgnoreCase(getColumnKey(target));
  }

  /** Case-insensitive; null sorts first. */
  protected static int compareStrings(String a, String b) {
    // For example, (null, "a") gives -1, (null, null) gives 0, and ("B", "a") gives a positive
    // number.
    return a == null ? (b == null ? 0 : -1) : b == null ? 1 : a.compareToIgnoreCase(b);
  }
}
