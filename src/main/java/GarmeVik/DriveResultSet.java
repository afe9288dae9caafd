/*
 * Serves a QueryRunner.Result as a java.sql.ResultSet through a dynamic proxy: create wraps the
 * result, and invoke dispatches each call by method name. commonAnswer is tried first, then cursor
 * and state methods, then any one-argument getter, or getObject with a type, which reads the
 * current row and converts its value. The row index starts before the first row and only next
 * moves it. close only sets a flag that later getters check.
 */
package GarmeVik;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * A forward-only, read-only ResultSet over the rows of a query. Its getters, by column number or
 * label, convert each value to the type they return.
 */
public final class DriveResultSet implements InvocationHandler {
  private final QueryRunner.Result result;
  private final Statement statement;
  private int row = -1;
  private boolean wasNull;
  private boolean closed;

  private DriveResultSet(QueryRunner.Result result, Statement statement) {
    this.result = result;
    this.statement = statement;
  }

  /**
   * A marker distinct from every real answer, so a caller can tell when commonAnswer does not
   * handle a method.
   */
  static final Object NONE = new Object();

  /** What the driver's proxies answer alike (wrapper and identity methods); NONE for the rest. */
  static Object commonAnswer(Object proxy, String name, Object[] args) {
    switch (name) {
      case "unwrap":
        return ((Class<?>) args[0]).cast(proxy);
      case "isWrapperFor":
        return ((Class<?>) args[0]).isInstance(proxy);
      case "hashCode":
        // Identity hash and identity equality agree, so each proxy equals only itself.
        return System.identityHashCode(proxy);
      case "equals":
        return proxy == args[0];
      default:
        return NONE;
    }
  }

  public static ResultSet create(QueryRunner.Result result, Statement statement) {
    return (ResultSet) Proxy.newProxyInstance(DriveResultSet.class.getClassLoader(), new Class<?>[] {ResultSet.class},
        new DriveResultSet(result, statement));
  }

  private int findColumn(String label) throws SQLException {
    for (int i = 0; i < result.labels.size(); i++) {
      // Labels match ignoring case and the first of any duplicate labels wins; the 1-based result
      // matches JDBC column indexes.
      if (result.labels.get(i).equalsIgnoreCase(label)) {
        return i + 1;
      }
    }
    throw new SQLException("Invalid column name '" + label + "'.", "S0022");
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    String name = method.getName();
    Object common = DriveResultSet.commonAnswer(proxy, name, args);
    if (common != DriveResultSet.NONE) {
      return common;
    }
    switch (name) {
      case "next":
        // row grows on every call, even past the end: with two rows the calls return true, true,
        // false and leave row at 2.
        return ++row < result.rows.size();
      case "close":
        closed = true;
        return null;
      case "isClosed":
        return closed;
      case "wasNull":
        return wasNull;
      case "getMetaData":
        return new DriveResultSetMetaData(result.columns, result.labels);
      case "findColumn":
        return findColumn((String) args[0]);
      case "getStatement":
        return statement;
      case "getRow":
        // Before the first next, row is -1 and this gives 0; past the last row it also gives 0.
        return row < result.rows.size() ? row + 1 : 0;
      case "isBeforeFirst":
        return row < 0 && !result.rows.isEmpty();
      case "isAfterLast":
        return row >= result.rows.size() && !result.rows.isEmpty();
      case "getType":
        return ResultSet.TYPE_FORWARD_ONLY;
      case "getConcurrency":
        return ResultSet.CONCUR_READ_ONLY;
      case "getFetchDirection":
        return ResultSet.FETCH_FORWARD;
      case "getFetchSize":
        return 0;
      case "setFetchSize": case "setFetchDirection": case "clearWarnings":
        return null;
      case "getWarnings":
        return null;
      case "getHoldability":
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
      case "toString":
        return "DriveResultSet" + result.labels;
      default:
    }
    // Getters that take a column plus a second argument, other than getObject's type, fall through
    // to the unsupported error below.
    if (name.startsWith("get") && args != null && (args.length == 1 || name.equals("getObject") && args.length == 2)) {
      if (closed) {
        throw new SQLException("The result set is closed.");
      }
      int column = args[0] instanceof String ? findColumn((String) args[0]) : (Integer) args[0];
      if (row < 0 || row >= result.rows.size()) {
        throw new SQLException("The result set has no current row.");
      }
      if (column < 1 || column > result.labels.size()) {
        throw new SQLException("Invalid column index " + column + ".");
      }
      Object value = result.rows.get(row)[column - 1];
      // wasNull is set before conversion, so it reflects this read even when converting fails.
      wasNull = value == null;
      // getObject(column, type) converts to the given type and any other getter converts to its
      // return type, for example int for getInt.
      Class<?> type = args.length == 2 ? (Class<?>) args[1] : method.getReturnType();
      return convert(value, type);
    }
    throw new SQLFeatureNotSupportedException("ResultSet." + name + " is not supported by the Google Drive driver.");
  }

  private static Object convert(Object value, Class<?> type) throws SQLException {
    // Object, as getObject(column) asks, and a value already of the requested type come back
    // unchanged.
    if (type == Object.class || (value != null && type.isInstance(value))) {
      return value;
    }
    if (value == null) {
      // A null read as a primitive gives false for boolean and the Integer 0 for the other
      // primitives.
      return type == boolean.class ? Boolean.FALSE : type.isPrimitive() ? (Object) 0 : null;
    }
    String text = value.toString();
    try {
      if (type == String.class) {
        return text;
      } else if (type == boolean.class || type == Boolean.class) {
        // Only 1, and true in any case, are true; any other text, such as yes, is false.
        return value instanceof Boolean ? value : text.equals("1") || text.equalsIgnoreCase("true");
      } else if (type == int.class || type == Integer.class) {
        // Numbers go through BigDecimal, so decimal and exponent text are accepted and any
        // fraction is cut off: 12.9 gives 12 and 1e3 gives 1000.
        return new BigDecimal(text).intValue();
      } else if (type == long.class || type == Long.class) {
        return new BigDecimal(text).longValue();
      } else if (type == short.class) {
        return new BigDecimal(text).shortValue();
      } else if (type == byte.class) {
        return new BigDecimal(text).byteValue();
      } else if (type == double.class || type == Double.class) {
        return Double.valueOf(text);
      } else if (type == float.class) {
        return Float.valueOf(text);
      } else if (type == BigDecimal.class) {
        return new BigDecimal(text);
      } else if (type == Timestamp.class) {
        // DateTimeValue reads the text in UTC unless it carries an offset; its DefinitionException
        // is not caught here.
        return new Timestamp(DateTimeValue.parse(text).getTime());
      } else if (type == Date.class) {
        return new Date(value instanceof Timestamp ? ((Timestamp) value).getTime() : DateTimeValue.parse(text).getTime());
      } else if (type == Time.class) {
        return new Time(value instanceof Timestamp ? ((Timestamp) value).getTime() : DateTimeValue.parse(text).getTime());
      }
    } catch (NumberFormatException e) {
      // SQLState 22018 marks text that is not a valid number for the requested type.
      throw new SQLException("The value '" + text + "' cannot be read as " + type.getSimpleName() + ".", "22018", e);
    }
    throw new SQLFeatureNotSupportedException("Values cannot be read as " + type.getName() + ".");
  }
}
