package GarmeVik;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Collects the rows of a table request: a response handler fills the current row from one
 * element, the processor sets column values on it and commits it. It carries the table's
 * operation properties, which the request adds to (element map, repeat paths).
 */
public class RowWriter extends Operation {
  private final List<RowData> rows = new ArrayList<>();
  /**
   * Never null: a row is under way even before the first element arrives.
   */
  private RowData current = new RowData();
  private final HashMap<String, String> columnValues = new HashMap<>();
  private String nextPageToken;
  private final List<ResponseFilter> filters = new ArrayList<>();

  public RowWriter(Operation script) {
    super(script);
  }

  /** Starts a row from the values of one response element. */
  void startRow(RowData data) {
    current = data;
    // Clearing here keeps the previous row's column values out of this one.
    columnValues.clear();
  }

  public RowData currentRow() {
    return current;
  }

  public void setValue(String column, String value) {
    // Lower case like the RowData keys, so at commit these replace element values of the same
    // name.
    columnValues.put(StringUtils.normalize(column), value);
  }

  /** A value worked out for the current row (at path in the answer), kept under its column's name. */
  public void addValue(String path, String name, String value) throws DefinitionException {
    setValue(name, value);
  }

  /** Drops, from now on, the rows whose elements the filter does not accept. */
  public void addFilter(ResponseFilter filter) throws DefinitionException {
    // The filter registers itself first; if that throws, it is not added to the list.
    filter.addFilters(this);
    filters.add(filter);
  }

  /** Adds the current row, its column values over its element values, and starts an empty one. */
  public void commitRow() {
    for (ResponseFilter filter : filters) {
      if (!filter.accepts(current)) {
        // A rejected row returns without starting a new one, so current and its column values stay
        // until the next startRow.
        return;
      }
    }
    // A new RowData holds copies of the entries, so later changes to current do not reach the
    // stored row.
    RowData row = new RowData();
    row.putAll(current.getValues());
    // This order matters: column values go in second and win over element values under the same
    // key.
    row.putAll(columnValues);
    rows.add(row);
    startRow(new RowData());
  }

  public List<RowData> getRows() {
    return rows;
  }

  String takeNextPageToken() {
    String token = nextPageToken;
    // Each token is handed out once; later reads give null until a new page sets one.
    nextPageToken = null;
    return token;
  }

  void setNextPageToken(String token) {
    nextPageToken = token;
  }
}
