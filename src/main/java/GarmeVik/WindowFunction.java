package GarmeVik;

/**
 * A function over the rows of a result in its window's order, such as ROW_NUMBER(): it fills one
 * column of the result, a row at a time.
 */
abstract class WindowFunction {
  private final FunctionCall expression;
  private final TableReference table;
  private final String callName;
  private final EvalContext context;
  private final QueryExecutor executor;
  private int resultIndex;

  /** The call, the table its rows come from, the function's own name, and what the statement runs with. */
  WindowFunction(FunctionCall expr, TableReference refTbl, String callName, EvalContext context, QueryExecutor queryExecutor) {
    this.expression = expr;
    this.table = refTbl;
    this.callName = callName;
    this.context = context;
    this.executor = queryExecutor;
  }

  /** The function a window call names, or null. */
  static WindowFunction forCall(FunctionCall call, TableReference table, EvalContext context, QueryExecutor executor) {
    return call.getName().equalsIgnoreCase("ROW_NUMBER") ? new RowNumberFunction(call, table, context, executor) : null;
  }

  FunctionCall getExpression() {
    return expression;
  }

  int getResultIndex() {
    return resultIndex;
  }

  void setResultIndex(int resultIndex) {
    this.resultIndex = resultIndex;
  }

  protected abstract FunctionResult createResultVector(ResultBuffer result, EvaluationScope scope) throws Exception;

  /** Writes the function's value of the current row, the next of the window's order. */
  protected abstract FunctionResult nextRowNumber(ResultBuffer result, EvaluationScope scope) throws Exception;

  /** Fills the function's column, row by row in the window's order. */
  void evaluate(ResultBuffer result, EvaluationScope scope) throws Exception {
    createResultVector(result, scope).apply(result, resultIndex);
    for (int row : scope.getRows()) {
      result.moveTo(row);
      nextRowNumber(result, scope).apply(result, resultIndex);
    }
  }
}
