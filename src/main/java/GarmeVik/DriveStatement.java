package GarmeVik;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.List;

/**
 * A Statement, and a PreparedStatement when made with its SQL: runs SELECT, INSERT, UPDATE and
 * DELETE statements through QueryRunner. Each ? takes the value its setter gave.
 */
public final class DriveStatement implements InvocationHandler, ErrorHandler {
  private final Connection connection;
  private final QueryOptions options;
  private final String sql;
  private final List<Object> parameters = new ArrayList<>();
  private ResultSet resultSet;
  private SQLWarning warnings;
  private int updateCount = -1;
  private QueryRunner.Result generatedKeys = new QueryRunner.Result();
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

  /** A call of a stored procedure ({call Name(?, ...)}), whose outputs are its result set. */
  public static CallableStatement call(Connection connection, QueryOptions options, String sql) {
    return (CallableStatement) Proxy.newProxyInstance(DriveStatement.class.getClassLoader(), new Class<?>[] {CallableStatement.class},
        new DriveStatement(connection, options, sql));
  }

  /** Runs a statement: a SELECT gives its result set, a write its count and new keys. Whether it was a SELECT. */
  private boolean run(Object proxy, String text) throws SQLException {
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
    resultSet = null;
    updateCount = -1;
    ApiRequest request = ApiRequest.parse(text, parameters);
    if (request.getOperation() == OperationType.EXECUTE) {
      resultSet = DriveResultSet.create(QueryRunner.call(request, options, connection), (java.sql.Statement) proxy);
      return true;
    }
    if (request.getOperation() != OperationType.SELECT) {
      QueryRunner.Change change = QueryRunner.update(request, options, connection);
      updateCount = change.count;
      generatedKeys = change.keys;
      return false;
    }
    QueryRunner.Result result = QueryRunner.run(request, options, this);
    if (maxRows > 0 && result.rows.size() > maxRows) {
      result.rows.subList(maxRows, result.rows.size()).clear();
    }
    resultSet = DriveResultSet.create(result, (java.sql.Statement) proxy);
    return true;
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

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    String name = method.getName();
    Object common = DriveResultSet.commonAnswer(proxy, name, args);
    if (common != DriveResultSet.NONE) {
      return common;
    }
    switch (name) {
      case "executeQuery":
        if (!run(proxy, args == null ? sql : (String) args[0])) {
          throw new SQLException("executeQuery takes a SELECT; use executeUpdate to change data.");
        }
        return resultSet;
      case "execute":
        return run(proxy, args == null || args.length == 0 ? sql : (String) args[0]);
      case "executeUpdate":
        if (run(proxy, args == null || args.length == 0 ? sql : (String) args[0])) {
          throw new SQLException("executeUpdate takes an INSERT, UPDATE or DELETE; use executeQuery to read data.");
        }
        return updateCount;
      case "executeLargeUpdate":
        run(proxy, args == null || args.length == 0 ? sql : (String) args[0]);
        return (long) updateCount;
      case "getGeneratedKeys":
        return DriveResultSet.create(generatedKeys, (java.sql.Statement) proxy);
      case "getResultSet":
        return resultSet;
      case "getUpdateCount":
        return updateCount;
      case "getMoreResults":
        resultSet = null;
        updateCount = -1;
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
      case "setQueryTimeout": case "setFetchSize": case "setFetchDirection": case "setEscapeProcessing": case "registerOutParameter":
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
      parameters.set(index - 1, name.equals("setNull") ? null : args[1]);
      return null;
    }
    throw new SQLFeatureNotSupportedException("Statement." + name + " is not supported by the Google Drive driver.");
  }
}
