/*
 * Supplies a row adapter whose extracted value for each row is whatever readObject returns for
 * that row's data.
 */
package GarmeVik;

/**
 * Object result adapter.
 * 
 *
 */
public class ObjectResultAdapter extends RowAdapter {

	public ObjectResultAdapter(ResultSource source, ColumnDefinition column, QueryContext context) {
		super(source, column, context);
	}

	@Override
	protected Object extractValue(RowData data) {
		return readObject(data);
	}
}
