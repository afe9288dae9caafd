/*
 * Wraps a JDBC result set and shifts column numbers by one, since callers count from 0 and JDBC
 * counts from 1. Call next before reading values. getMetaData turns the set's columns into
 * ColumnInfo entries. The fetch size is only stored and handed back.
 */
package GarmeVik;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/** The rows of a query, read forward; values by column, counted from 0. */
public class ResultCursor {
  private final ResultSet resultSet;
  private final int fetchSize;

  ResultCursor(ResultSet resultSet, int fetchSize) {
    this.resultSet = resultSet;
    this.fetchSize = fetchSize;
  }

  public boolean next() throws SQLException {
    return resultSet.next();
  }

  /**
   * Column 0 reads JDBC column 1. The set starts before its first row, so next must have returned
   * true first.
   */
  public Object getObject(int column) throws SQLException {
    return resultSet.getObject(column + 1);
  }

  int getFetchSize() {
    return fetchSize;
  }

  ResultMetaData getMetaData() throws SQLException {
    ResultSetMetaData meta = resultSet.getMetaData();
    ColumnInfo[] columns = new ColumnInfo[meta.getColumnCount()];
    for (int i = 0; i < columns.length; i++) {
      // The label is used rather than the name, so a column alias in the query becomes the
      // column's name.
      columns[i] = new ColumnInfo(meta.getColumnLabel(i + 1), meta.getColumnType(i + 1), meta.getPrecision(i + 1));
    }
    return new ResultMetaData(columns);
  }

  public void close() throws SQLException {
    resultSet.close();
  }
}
