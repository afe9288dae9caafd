package GarmeVik;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a table for the keys of the rows before it, a round of keys at a time: one request per
 * key (PARAMETERS), for a key the API takes one value of at a time, or one request per round with
 * an IN clause (IN_LIST).
 */
abstract class FilterCursor implements QueryCursor {
  /**
   * PARAMETERS sends one request for each batch of parameters; IN_LIST sends one request for each
   * round.
   */
  enum QueryType {
    PARAMETERS, IN_LIST
  }

  /** The keys one round reads. */
  static final int ROUND = 100;
  private final QuerySource source;
  private final String dsn;
  private final KeyCondition condition;
  private final boolean fromSub;
  private final SortFields sortFields;
  private final QueryContext context;
  private final QueryType type;
  /**
   * Set by open, and loadKeys reads each next round from it.
   */
  private ResultTable keys;
  private boolean exhausted;

  FilterCursor(QuerySource source, String dsn, KeyCondition cond, boolean fromSub, SortFields sortFields, QueryContext cxt, QueryType type) {
    this.source = source;
    this.dsn = dsn;
    this.condition = cond;
    this.fromSub = fromSub;
    this.sortFields = sortFields;
    this.context = cxt;
    this.type = type;
  }

  protected abstract QueryCursor copyWith(QuerySource src, String dsn, ConditionNode cond, boolean fromSub, SortFields sortFields,
      QueryContext parentCxt);

  protected abstract boolean matchesRow(ResultTable tbl) throws Exception;

  /** The keys of the table's rows of one round. */
  protected abstract KeyValue readRows(ResultTable tbl) throws Exception;

  protected abstract List<SqlParameter[]> toBatches(KeyValue results) throws Exception;

  protected abstract String buildInClause(boolean isStatic) throws Exception;

  protected abstract List<ColumnSlot[]> buildRowValues(boolean isStatic) throws Exception;

  QueryContext getContext() {
    return context;
  }

  ConditionNode getCondition() {
    return condition;
  }

  String getDsn() {
    return dsn;
  }

  QueryType getQueryType() {
    return type;
  }

  /** Whether a NULL key is looked for: only IS NOT DISTINCT FROM finds NULL. */
  boolean allowsNulls() {
    // With any other operator, a NULL key matches nothing.
    return condition.getOperator() == ComparisonOperator.NOT_DISTINCT_FROM;
  }

  /** Moves to the round's first row; whether there is one. */
  boolean moveFirst(ResultTable tbl) {
    return tbl.first();
  }

  /**
   * True while a round has read fewer than ROUND rows: 99 rows passes, 100 does not.
   */
  boolean withinLimit(int rows) {
    return rows < ROUND;
  }

  /** Ends a round; the last round is the one that read the table's last row. */
  void release(boolean hasMore, ResultTable tbl) {
    // A hasMore of false ends the loop in open.
    exhausted = !hasMore;
  }

  /** The keys of the next round. */
  KeyValue loadKeys(boolean isStatic) throws Exception {
    return readRows(keys);
  }

  List<ColumnSlot[]> collectRowValues(boolean isStatic) throws Exception {
    return buildRowValues(isStatic);
  }

  @Override
  public QueryNode open(ResultTable keys) throws Exception {
    this.keys = keys;
    List<Row> rows = new ArrayList<>();
    // A key table that gives no match ends at once, with no request, and the result is an empty
    // node.
    exhausted = !matchesRow(keys);
    while (!exhausted) {
      if (type == QueryType.PARAMETERS) {
        for (SqlParameter[] parameters : toBatches(loadKeys(false))) {
          rows.addAll(source.execute(parameters));
        }
      } else {
        String in = buildInClause(false);
        // A null IN clause sends no request for the round.
        if (in != null) {
          rows.addAll(source.execute(in));
        }
      }
    }
    // Without sort fields, rows stay in the order the requests returned them.
    if (sortFields != null) {
      sortFields.sort(rows);
    }
    return new QueryNode(rows);
  }
}
