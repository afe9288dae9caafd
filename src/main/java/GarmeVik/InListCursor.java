package GarmeVik;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An IN LIST cursor that filters by the values of a key column.<br>
 * <br>
 * <br>
 *
 *
 */
class InListCursor extends FilterCursor {
  /**
   * Key column for the list
   */
  private int keyColumn = 0;

  /**
   * Create an instance of IN LIST cursor
   *
   * @param source The source
   * @param dsn The data source name
   * @param cond The condition filter
   * @param fromSub From sub-query?
   * @param sortFields The sort fields
   * @param cxt The parent cursor context
   * @param type The type of query
   * @param keyColumn The key column
   */
  InListCursor(QuerySource source, String dsn, KeyCondition cond, boolean fromSub, SortFields sortFields, QueryContext cxt,
      FilterCursor.QueryType type, int keyColumn) {
    super(source, dsn, cond, fromSub, sortFields, cxt, type);
    this.keyColumn = keyColumn;
  }

  // ************************************************************************
  // Protected Methods
  // ************************************************************************

  /**
   * Create a new cursor based on the updated key filters
   *
   * @param src The source
   * @param dsn The data source name
   * @param cond The condition filter
   * @param fromSub From sub-query?
   * @param sortFields The sort fields
   * @param parentCxt The parent cursor context
   *
   * @return Returns the new instance of the cursor
   */
  @Override
  protected QueryCursor copyWith(QuerySource src, String dsn, ConditionNode cond, boolean fromSub, SortFields sortFields,
      QueryContext parentCxt) {
    // The copy keeps the same query type and key column, so re-filtered cursors behave the same.
    return new InListCursor(src, dsn, (KeyCondition) cond, fromSub, sortFields, parentCxt, getQueryType(), this.keyColumn);
  }

  /**
   * Returns true if the table's key column is this cursor's key column.
   *
   * @param tbl
   *          The table to verify
   * @throws Exception
   *           Thrown if there is an error
   *
   * @return True if the table matches the key column
   */
  @Override
  protected boolean matchesRow(ResultTable tbl) throws Exception {
    return (tbl.getKeyColumn() == this.keyColumn);
  }

  /**
   * Read in all the rows from the table
   *
   * @param tbl
   *          The IN LIST table
   */
  @Override
  protected KeyValue readRows(ResultTable tbl) throws Exception {
    if (tbl == null)
      return null;

    // Sanitize the rows so the schema and
    // data will match up
    KeyTable table = new KeyTable(getContext());

    ColumnDefinition[] cols = tbl.getColumns();

    // Copy each row
    boolean hasMore = moveFirst(tbl);
    // Copying stops at the row limit or the end of the table; release is told whether rows remain.
    for (int i = 0; hasMore && withinLimit(i); i++) {
      ValueRow row = new ListRow();
      for (int c = 0; c < cols.length; c++) {
        // Copy row information
        Object value = tbl.getValue(c);

        // Each value is wrapped with its column's data type and the context options, so the schema
        // and data match.
        RowValue newCol = new RowValue(value, cols[c].getDataType(), getContext().getOptions());
        row.add(newCol);
      }

      // Have more rows?
      hasMore = tbl.next();
      table.addRow(row);
    }

    // Release the table
    release(hasMore, tbl);
    return table;
  }

  /**
   * Convert the rows of the IN LIST table into parameter batches
   *
   * @param results
   *          The rows read from the IN LIST table
   */
  @Override
  protected List<SqlParameter[]> toBatches(KeyValue results) throws Exception {
    KeyTable tbl = (KeyTable) results;
    List<SqlParameter[]> batch = new ArrayList<SqlParameter[]>();

    Iterator<KeyValue> iter = tbl.keySet().iterator();
    while (iter.hasNext()) {
      // Skip null keys unless nulls are allowed
      KeyValue key = iter.next();
      // Whole null keys are skipped unless nulls are allowed; nulls inside a tuple still become
      // NULL literals.
      if (key.isNull() && !allowsNulls())
        continue;

      // Batch these statements
      KeyTuple tuple = (KeyTuple) key;
      SqlParameter[] params = new SqlParameter[tuple.size()];

      int i = 0;
      Iterator<KeyValue> tIter = tuple.iterator();
      while (tIter.hasNext()) {
        key = tIter.next();

        if (key.isNull()) {
          // Set to null value
          params[i++] = new LiteralNode(new Literal(LiteralType.NULL, "NULL"));
          continue;
        }

        // Non-null values are formatted through the context formatter and sent as string literals.
        String expr = getContext().getFormatter(false).format(key.getValue());
        params[i++] = new LiteralNode(new Literal(LiteralType.STRING, expr));
      }

      batch.add(params);
    }

    return batch;
  }

  @Override
  protected String buildInClause(boolean isStatic) throws Exception {
    // Get the columns
    List<ColumnSlot[]> values = collectRowValues(isStatic);

    // Expression is incomplete
    if (values == null || values.isEmpty())
      return null;

    // IN and NOT_DISTINCT_FROM are handled explicitly; every other operator becomes IS DISTINCT
    // FROM.
    ComparisonOperator op = ((KeyCondition) getCondition()).getOperator();

    // Create the SQL statement and each row value set
    String operator;
    if (op.equals(ComparisonOperator.IN)) {
      operator = "IN (";
    } else if (op.equals(ComparisonOperator.NOT_DISTINCT_FROM)) {
      operator = "IS NOT DISTINCT FROM (";
    } else {
      operator = "IS DISTINCT FROM (";
    }

    StringBuilder expr = new StringBuilder();
    expr.append(operator);

    StringBuilder rows = new StringBuilder();

    int iInit = expr.length();
    boolean multi = false;
    Iterator<ColumnSlot[]> iter = values.iterator();
    while (iter.hasNext()) {
      // Columns for the current row
      ColumnSlot[] cols = iter.next();

      boolean isAdded = false;
      rows.setLength(0);
      for (ColumnSlot col : cols) {
        // A row with a null column is left out unless nulls are allowed, so every row has a value
        // for each column.
        if (col.isNull()) {
          if (!allowsNulls()) {
            rows.setLength(0);
            break;
          }
          rows.append(isAdded ? ",NULL" : "NULL");
          isAdded = true;
        } else {
          // Append the standard value
          String colValue = StringUtils.replace((String) col.getValue(), "'", "''");
          rows.append(isAdded ? ",'" : "'").append(colValue).append("'");
          isAdded = true;
        }
      }

      // A row with nothing to emit is skipped instead of producing empty parentheses.
      if (rows.length() == 0)
        continue;

      expr.append(multi ? "," : "").append('(').append(rows).append(')');
      multi = true;
    }

    // If we have no rows in the expression do not
    // add it as an expression
    if (iInit == expr.length())
      return null;

    expr.append(")");
    return expr.toString();
  }

  /**
   * Build the row value expressions from the loaded keys.
   *
   * @param isStatic
   *          Passed on when loading the keys
   *
   * @return The row values, or null if there are none
   */
  @Override
  protected List<ColumnSlot[]> buildRowValues(boolean isStatic) throws Exception {
    // Expression is incomplete
    KeyIndex all = (KeyIndex) loadKeys(isStatic);
    // A null or empty key index means the expression is incomplete.
    if (all == null || all.size() == 0)
      return null;

    List<ColumnSlot[]> values = new ArrayList<ColumnSlot[]>();

    Iterator<KeyValue> iter = all.keySet().iterator();
    while (iter.hasNext()) {
      // Skip null keys unless nulls are allowed
      KeyValue key = iter.next();
      if (key.isNull() && !allowsNulls())
        continue;

      KeyTuple tuple = (KeyTuple) key;
      ColumnSlot[] expr = new ColumnSlot[tuple.size()];

      int i = 0;
      Iterator<KeyValue> tIter = tuple.iterator();
      while (tIter.hasNext()) {
        key = tIter.next();

        LiteralNode node = null;
        if (key.isNull()) {
          // Set to null value
          node = new LiteralNode(Literal.nullValue());
        } else {
          String value = getContext().getFormatter(false).format(key.getValue());
          node = new LiteralNode(new Literal(LiteralType.STRING, value));
        }

        // Each value is bound to the condition and data source so it evaluates in this cursor's
        // context.
        BoundExpression expression = new BoundExpression(node, getCondition(), getDsn());
        expression.setContext(getContext());

        expr[i++] = expression;
      }

      values.add(expr);
    }

    // null rather than an empty list when every key was skipped.
    return (values.isEmpty() ? null : values);
  }
}
