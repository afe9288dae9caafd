package GarmeVik;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 *
 * A JOIN cursor that joins rows by merge join on the master keys.<br>
 * <br>
 * <br>
 *
 */
class MergeJoinCursor extends JoinCursor {
  /**
   * Master Columns
   */
  private List<ColumnSlot> masterKeys = null;

  /**
   * Master JOIN Condition
   */
  private ConditionNode masterCondition = null;

  /**
   * Create an instance of MergeJoinCursor
   *
   * @param masterKeys
   *          The master columns
   * @param cxt
   *          The sub-query context
   */
  MergeJoinCursor(List<ColumnSlot> masterKeys, CursorContext cxt) {
    super(cxt);

    this.masterKeys = masterKeys;
  }

  // ************************************************************************
  // Private Methods
  // ************************************************************************

  /**
   * Combine two conditions with a AND rule
   *
   * @param n1
   *          The left condition
   * @param n2
   *          The right condition
   *
   * @return The new combined condition
   */
  private ConditionNode combine(ConditionNode n1, ConditionNode n2) {
    // A null left side lets the first key condition become the whole condition without an AND
    // wrapper.
    if (n1 == null)
      return n2;

    CompositeFilter exp = new CompositeFilter(n1.getExpression(), LogicalOperator.And, n2.getExpression());
    CombinedCondition compCond = new CombinedCondition(exp, null, null, false);
    compCond.setLeft(n1);
    compCond.setRight(n2);

    return compCond;
  }

  /**
   * Verify the given row matches the master condition
   *
   * @param r
   *          The row
   *
   * @return True if the given row matches the master condition.
   * @throws Exception
   *           Thrown if there is an error
   */
  private boolean matchesMaster(Row r) throws Exception {
    // Only TRUE counts as a match; FALSE and UNKNOWN both reject, and with no master condition
    // nothing matches.
    return (masterCondition != null ? masterCondition.evaluate(r).equals(TriState.TRUE) : false);
  }

  // ************************************************************************
  // Package Methods
  // ************************************************************************

  /**
   * Build the master condition from the equality conditions on the master
   * columns
   *
   * @param cols
   *          The conditions by table column
   * @param level
   *          The current level
   * @throws Exception
   *           Thrown if the master keys cannot be joined by merge join
   */
  void initMasterKeys(ConditionMap cols, int level) throws Exception {
    // No columns
    if (cols == null) {
      // Clearing the condition before throwing leaves the cursor unable to match anything through
      // the master condition.
      masterCondition = null;
      throw new Exception("Master keys cannot be joined by merge join");
    }

    HashSet<ColumnSlot> foundCols = null;

    try {
      foundCols = new HashSet<ColumnSlot>();

      // Master condition
      ConditionNode condition = null;

      Iterator<ConditionOperand> it = cols.keySet().iterator();
      while (it.hasNext()) {
        // Current table column
        ConditionOperand tableCol = it.next();
        // The table column is copied so shifting its level does not change the node held by the
        // condition map.
        ColumnSlot tableColNode = tableCol.getColumn().copy();
        tableColNode.setLevel(tableColNode.getLevel() + level);

        ConditionSet conditionSet = cols.get(tableCol);
        Iterator<ExpressionList> setIt = conditionSet.iterator();
        // Only the first expression list is used
        if (setIt.hasNext()) {
          ExpressionList exprList = setIt.next();

          Iterator<ConditionTerm> exprIt = exprList.iterator();
          while (exprIt.hasNext()) {
            // Equals (=)
            ConditionTerm expr = exprIt.next();
            // Only equality terms can pair rows for a merge join; other operators are ignored.
            if (expr.getOperator() != ComparisonOperator.EQUAL)
              continue;

            Iterator<ColumnSlot> listIt = masterKeys.iterator();
            while (listIt.hasNext()) {
              // Master column
              ColumnSlot node = listIt.next();

              // Column in the expression
              ColumnSlot col = expr.getOperand().getColumn();

              // A term matches a master key only when both column and table names agree under
              // ColumnUtils.sameName.
              if (ColumnUtils.sameName(col.getName(), node.getName())
                  && ColumnUtils.sameName(col.getTable().getName(), node.getTable().getName())) {
                // The set records which master keys were covered, so a key matched by several
                // terms counts once.
                foundCols.add(node);

                ColumnSlot nodeCol = col.copy();

                ComparisonFilter filter = new ComparisonFilter(nodeCol.toExpression(), ComparisonOperator.EQUAL, tableColNode.toExpression());
                KeyCondition condNode = new KeyCondition(filter, null, null, false);
                condNode.setLeft(nodeCol);
                condNode.setRight(tableColNode);
                condNode.setScope(cols.getContext());

                condition = combine(condition, condNode);
              }
            }
          }
        }
      }

      masterCondition = condition;
    } finally {
      // Validate that we have the same number
      // of columns
      if (foundCols == null || foundCols.size() != masterKeys.size() || masterCondition == null) {
        masterCondition = null;
        throw new Exception("Master keys cannot be joined by merge join");
      }
    }
  }

  // ************************************************************************
  // Protected Methods
  // ************************************************************************

  @Override
  protected Row fetchRow(Row lRow, Row rRow, Row outer) throws Exception {
    Row rValue = super.fetchRow(lRow, rRow, outer);
    if (rValue != null)
      return rValue;

    // No match, but the current rows meet
    // the top level criteria
    Row curRow = joinRows(lRow, rRow);
    // The fallback row is produced only when the joined pair satisfies the master equality
    // condition.
    if (matchesMaster(curRow) == false)
      return null;

    // A LEFT join keeps the left row with an empty right side; an inner join keeps no row.
    return (getJoinType() == JoinType.LEFT ? joinRows(lRow, null) : null);
  }

  @Override
  public void collectRows(Row lRow, List<Row> rows) throws Exception {
    // Load regular join rows
    super.collectRows(lRow, rows);

    // No match for a LEFT join
    if (rows.size() == 0 && getJoinType() == JoinType.LEFT) {
      // A left row with no matches still yields one row, with the right side empty.
      rows.add(joinRows(lRow, null));
    }
  }
}
