package GarmeVik;

class RowNumberFunction extends WindowFunction {

	private int rowNumber;
	
	/**
	 * The call name "_ROW_NUMBER_" is passed to WindowFunction.
	 */
	public RowNumberFunction(FunctionCall expr, TableReference refTbl, EvaluationContext context, QueryExecutor queryExecutor){
		super(expr, refTbl, "_ROW_NUMBER_", context, queryExecutor);
	}
	
	@Override
	protected FunctionResult createResultVector(ResultBuffer result, EvaluationScope scope) throws Exception {
		return new ColumnResult(null, scope.getRowCount(), false);
	}

	@Override
	protected FunctionResult nextRowNumber(ResultBuffer result, EvaluationScope scope) throws Exception {
		Value rowValue = result.getCell(getResultIndex());
		// Numbering starts at 0 and keeps rising across calls on this instance; nothing here
		// resets it.
		rowValue.setInt(rowNumber++);
		return FunctionResults.EMPTY;
	}
}
