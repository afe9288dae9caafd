package GarmeVik;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Timestamp;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

/**
 * A Statement, and a PreparedStatement when made with its SQL: runs SELECT statements through
 * QueryRunner. Each ? takes the value its setter gave.
 */
public final class DriveStatement implements InvocationHandler, ErrorHandler {
  private final Connection connection;
  private final QueryOptions options;
  private final String sql;
  private final List<String> parameters = new ArrayList<>();
  private ResultSet resultSet;
  private SQLWarning warnings;
  private int maxRows;
  private boolean closed;

  private DriveStatement(Connection connection, QueryOptions options, String sql) {
    this.connection = connection;
    this.options = options;
    this.sql = sql;
  }

  /** A statement of the connection; with sql, a prepared one. */
  public static PreparedStatement create(Connection connection, QueryOptions options, String sql) {
    return (PreparedStatement) Proxy.newProxyInstance(DriveStatement.class.getClassLoader(), new Class<?>[] {PreparedStatement.class},
        new DriveStatement(connection, options, sql));
  }

  private ResultSet run(Object proxy, String text) throws SQLException {
    if (closed) {
      throw new SQLException("The statement is closed.");
    }
    if (text == null) {
      throw new SQLException("No SQL statement was given.");
    }
    if (options.getLog() != null) {
      options.getLog().log(1, "STATEMENT", "Executing: %s", text);
    }
    warnings = null;
    QueryRunner.Result result = QueryRunner.run(ApiRequest.parse(text, parameters), options, this);
    if (maxRows > 0 && result.rows.size() > maxRows) {
      result.rows.subList(maxRows, result.rows.size()).clear();
    }
    resultSet = DriveResultSet.create(result, (java.sql.Statement) proxy);
    return resultSet;
  }

  /** A message of the statement's planning becomes one of its warnings. */
  @Override
  public void report(Message message, Severity severity) {
    SQLWarning warning = new SQLWarning(message.getText());
    if (warnings == null) {
      warnings = warning;
    } else {
      warnings.setNextWarning(warning);
    }
  }

  private static String text(Object value) {
    if (value instanceof Timestamp) {
      return ((Timestamp) value).toInstant().atOffset(ZoneOffset.UTC).toLocalDateTime().toString();
    }
    return value == null ? null : value.toString();
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    String name = method.getName();
    Object common = DriveResultSet.commonAnswer(proxy, name, args);
    if (common != DriveResultSet.NONE) {
      return common;
    }
    switch (name) {
      case "executeQuery":
        return run(proxy, args == null ? sql : (String) args[0]);
      case "execute":
        run(proxy, args == null ? sql : (String) args[0]);
        return true;
      case "getResultSet":
        return resultSet;
      case "getUpdateCount":
        return -1;
      case "getMoreResults":
        resultSet = null;
        return false;
      case "clearParameters":
        parameters.clear();
        return null;
      case "close":
        closed = true;
        return null;
      case "isClosed":
        return closed;
      case "getConnection":
        return connection;
      case "setMaxRows":
        maxRows = (Integer) args[0];
        return null;
      case "getMaxRows":
        return maxRows;
      case "getWarnings":
        return warnings;
      case "clearWarnings":
        warnings = null;
        return null;
      case "setQueryTimeout": case "setFetchSize": case "setFetchDirection": case "setEscapeProcessing":
      case "setPoolable": case "closeOnCompletion": case "cancel": case "setCursorName": case "setMaxFieldSize": case "setLargeMaxRows":
        return null;
      case "getQueryTimeout": case "getFetchSize": case "getMaxFieldSize":
        return 0;
      case "getFetchDirection":
        return ResultSet.FETCH_FORWARD;
      case "getMetaData":
        return null;
      case "isPoolable": case "isCloseOnCompletion":
        return false;
      case "getResultSetType":
        return ResultSet.TYPE_FORWARD_ONLY;
      case "getResultSetConcurrency":
        return ResultSet.CONCUR_READ_ONLY;
      case "getResultSetHoldability":
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
      case "toString":
        return "DriveStatement[" + sql + "]";
      default:
    }
    if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer) {
      int index = (Integer) args[0];
      if (index < 1) {
        throw new SQLException("Invalid parameter index " + index + ".");
      }
      while (parameters.size() < index) {
        parameters.add(null);
      }
      parameters.set(index - 1, name.equals("setNull") ? null : text(args[1]));
      return null;
    }
    throw new SQLFeatureNotSupportedException("Statement." + name + " is not supported by the Google Drive driver.");
  }
}
