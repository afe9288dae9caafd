package GarmeVik;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** Parsing helpers for settings and filters. */
public final class FilterUtils {
  private FilterUtils() {}

  /**
   * Parses "Name=Value;Name2=Value2". A value may be quoted with ' or ", and then holds ';' and
   * '='; a doubled quote inside stands for one. Names keep their case.
   */
  public static Hashtable<String, String> parseConnectionString(String text) throws SQLException {
    Hashtable<String, String> result = new Hashtable<>();
    int i = 0;
    while (i < text.length()) {
      int eq = text.indexOf('=', i);
      int semi = text.indexOf(';', i);
      // A segment before the next ';' that has no '=' must be blank: "a;b=1" fails, while "; ;b=1"
      // is read as b=1.
      if (eq < 0 || (semi >= 0 && semi < eq)) {
        if (!text.substring(i, semi < 0 ? text.length() : semi).isBlank()) {
          throw new SQLException("Invalid connection string near: " + text.substring(i));
        }
        // Skips the blank segment and its ';'.
        i = semi < 0 ? text.length() : semi + 1;
        continue;
      }
      // The name is trimmed. A name that comes twice keeps its later value, and "=x" gives an
      // empty name.
      String name = text.substring(i, eq).trim();
      StringBuilder value = new StringBuilder();
      i = eq + 1;
      // Only spaces are skipped here, so after a tab a quote is taken literally.
      while (i < text.length() && text.charAt(i) == ' ') {
        i++;
      }
      if (i < text.length() && (text.charAt(i) == '"' || text.charAt(i) == '\'')) {
        char quote = text.charAt(i++);
        while (true) {
          if (i >= text.length()) {
            throw new SQLException("Unterminated quoted value for " + name);
          }
          char c = text.charAt(i++);
          // A doubled quote stands for one: 'it''s' gives it's.
          if (c == quote && i < text.length() && text.charAt(i) == quote) {
            i++;
          } else if (c == quote) {
            break;
          }
          value.append(c);
        }
        // Text after the closing quote, up to the next ';', is dropped: a='x' y gives a=x.
        int end = text.indexOf(';', i);
        i = end < 0 ? text.length() : end + 1;
      } else {
        int end = text.indexOf(';', i);
        // An unquoted value runs to the next ';' and keeps any '=' and trailing spaces: a=b=c
        // gives a the value b=c.
        value.append(text, i, end < 0 ? text.length() : end);
        i = end < 0 ? text.length() : end + 1;
      }
      result.put(name, value.toString());
    }
    return result;
  }

  /** The columns of a table's script. */
  public static ConnectionInfo connectionInfo(QueryOptions settings, String tableName) throws DefinitionException {
    return Operation.forName(tableName, false).getColumns();
  }

  public static ColumnDefinition findColumn(String name, ConnectionInfo schema) throws DefinitionException {
    return schema.getColumnByName(name);
  }

  /** The column a reference names, into field: its column and its name. */
  public static boolean resolveColumn(ColumnReference reference, FilterValue field, ConnectionInfo schema, String nameProperty) {
    field.column = schema.findColumn(reference.getColumnName(), null);
    field.value = field.column == null ? null : field.column.getName();
    return field.column != null;
  }

  public static void resolveValue(ValueLiteral literal, FilterValue value) {
    value.value = literal.getValue();
  }

  /**
   * Resolves "column operator literal(s)" into field and value; false for anything else, such as a
   * comparison of two columns, a function other than an already resolved one, or NULL.
   */
  @SuppressWarnings("unchecked")
  public static boolean resolveComparison(ComparisonFilter filter, FilterValue field, FilterValue value, ConnectionInfo schema,
      ComparisonOperator operator, String nameProperty) {
    // A function call has its field and value resolved beforehand, so both must already be set.
    if (filter.getExpression() instanceof FunctionCall) {
      return field.column != null && value.value != null;
    }
    if (!(filter.getExpression() instanceof ColumnReference) || !resolveColumn((ColumnReference) filter.getExpression(), field, schema, nameProperty)) {
      return false;
    }
    if (filter.getValue() instanceof ValueLiteral) {
      resolveValue((ValueLiteral) filter.getValue(), value);
      // A NULL literal gives false.
      return value.value != null;
    }
    if (filter.getValue() instanceof List) {
      List<String> values = new ArrayList<>();
      for (ValueLiteral literal : (List<ValueLiteral>) filter.getValue()) {
        values.add(literal.getValue());
      }
      value.setValues(values);
      // One NULL anywhere in an IN list fails the whole list.
      return !values.contains(null);
    }
    return false;
  }

  /** Whether a comma-separated operator list (other:supportedoperators) holds the operator. */
  public static boolean supportsOperator(String supported, ComparisonOperator operator) {
    // Entries may have spaces around the commas, as in "=, <>, LIKE".
    return supported != null && StringUtils.inArray(supported.split("\\s*,\\s*"), ComparisonFilter.operatorText(operator), true);
  }

  /** The JsonOperation (as its number) that a value of this SQL type is written as. */
  public static int jsonTypeFor(int sqlType, JsonOperation operation) {
    // Any type not listed here, dates included, is written as a string.
    switch (sqlType) {
      case Types.BOOLEAN: case Types.BIT: return JsonOperation.BOOLEAN.ordinal();
      case Types.INTEGER: case Types.BIGINT: case Types.DOUBLE: case Types.DECIMAL: return JsonOperation.NUMBER.ordinal();
      default: return JsonOperation.STRING.ordinal();
    }
  }
}
