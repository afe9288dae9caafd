/*
 * Window function that writes a running row number into its result cell for each row it is called
 * on.
 */
package GarmeVik;

class RowNumberFunction extends WindowFunction {

	/**
	 * Kept across calls and not reset in this class, so numbering continues from the last value
	 * given.
	 */
	private int rowNumber;
	
	public RowNumberFunction(FunctionCall expr, TableReference refTbl, EvalContext context, QueryExecutor queryExecutor){
		super(expr, refTbl, "_ROW_NUMBER_", context, queryExecutor);
	}
	
	@Override
	protected FunctionResult createResultVector(ResultBuffer result, EvaluationScope scope) throws Exception {
		return new ColumnResult(null, scope.getRowCount(), false);
	}

	@Override
	protected FunctionResult nextRowNumber(ResultBuffer result, EvaluationScope scope) throws Exception {
		Value rowValue = result.getCell(getResultIndex());
		// Numbering starts at 1 and rises with each row of the window.
		rowValue.setInt(++rowNumber);
		return FunctionResults.EMPTY;
	}
}
