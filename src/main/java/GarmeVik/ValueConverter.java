package GarmeVik;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;

/** Converts values between SQL types, as functions take and give them. */
class ValueConverter {
  /** The value as the SQL type; text is cut to size when the size is set; null stays null. */
  static Object convert(Object value, int type, int size, SqlFormatter formatter) throws DefinitionException {
    if (value == null) {
      return null;
    }
    String text = value instanceof java.util.Date ? (formatter == null ? new SqlFormatter(false) : formatter).format(value) : value.toString();
    try {
      switch (type) {
        case Types.BOOLEAN: return value instanceof Boolean ? value : Boolean.valueOf(text.trim());
        case Types.INTEGER: return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text.trim());
        case Types.BIGINT: return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text.trim());
        case Types.DOUBLE: return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(text.trim());
        case Types.DECIMAL: return new BigDecimal(text.trim());
        case Types.TIMESTAMP: return value instanceof java.util.Date ? new Timestamp(((java.util.Date) value).getTime()) : new Timestamp(DateTimeValue.parse(text).getTime());
        case Types.DATE: return value instanceof java.util.Date ? new Date(((java.util.Date) value).getTime()) : Date.valueOf(text.trim());
        default: return size > 0 && text.length() > size ? text.substring(0, size) : text;
      }
    } catch (IllegalArgumentException e) {
      throw ErrorFactory.create("The value '{0}' cannot be converted to the column's type.", text);
    }
  }

  String asString(Object value, String defaultValue) {
    return value == null ? defaultValue : value instanceof java.util.Date ? new SqlFormatter(false).format(value) : value.toString();
  }

  int toInt(Object value, int defaultValue) throws DefinitionException {
    return value == null ? defaultValue : (Integer) convert(value, Types.INTEGER, 0, null);
  }
}
