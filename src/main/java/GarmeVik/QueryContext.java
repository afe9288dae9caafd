package GarmeVik;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A statement being run: the request it is, the settings it runs with, the statement that takes
 * its warnings, and the MIME type its view stands for.
 */
public class QueryContext {
  private final ApiRequest statement;
  private final QueryOptions options;
  private final ErrorHandler warnings;
  private final List<String> columnOrder = new ArrayList<>();

  public QueryContext(ApiRequest statement, QueryOptions options, ErrorHandler warnings) {
    this.statement = statement;
    this.options = options;
    this.warnings = warnings;
  }

  public ApiRequest getStatement() {
    return statement;
  }

  public QueryOptions getOptions() {
    return options;
  }

  /** The statement the query runs for, which takes its warnings; null for the driver's own queries. */
  public ErrorHandler getConnection() {
    return warnings;
  }

  /** The MIME types' view name for a file view (Docs, Photos...), else null. */
  public String getMimeType() {
    // The view's name is the table name itself, when MimeTypes knows it.
    return MimeTypes.typesFor(statement.getTableName()) == null ? null : statement.getTableName();
  }

  /** Orders the columns of a condition map as the statement first names them. */
  Comparator<ConditionOperand> getColumnComparator() {
    // The order is the one in which the comparator first meets columns: the first column met gets
    // 0, the next 1, and so on.
    return Comparator.comparingInt(this::ordinal);
  }

  private int ordinal(ConditionOperand column) {
    // Keyed as table name plus lower-cased column name, so "Name" and "name" of one table share a
    // place.
    String key = column.getTableName() + "." + column.getColumn().getName().toLowerCase();
    if (!columnOrder.contains(key)) {
      columnOrder.add(key);
    }
    return columnOrder.indexOf(key);
  }

  /** Writes values as SQL text; quoted, as literals. */
  SqlFormatter getFormatter(boolean quoted) {
    return new SqlFormatter(quoted);
  }
}
