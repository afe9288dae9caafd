/*
 * Holds an ordered list of ColumnDefinition rows in the base row list and answers metadata
 * questions about them. Index and name lookups go through getItem and getItemByName and cast the
 * result. Searches by table alias, table name, column label and column name return the first
 * matching index, or -1. The base list's Object-typed hooks (flag matching, field values, keys,
 * comparison) cast to ColumnDefinition and forward to typed versions, so any other element type
 * throws ClassCastException. Errors for a bad index or name mention the first column's table when
 * the list has one.
 */
package GarmeVik;

public class ConnectionInfo extends AbstractRowList {

	public ConnectionInfo(ColumnDefinition[] columns) {
		super(columns);
	}

	/**
	 * Starts with an empty column list; filterColumns uses this to collect its result.
	 */
	public ConnectionInfo() {
		super(new ColumnDefinition[0]);
	}

	public ColumnDefinition getColumn(int index) throws DefinitionException {
		return (ColumnDefinition) getItem(index);
	}

	public ColumnDefinition getColumnByName(String columnName)
			throws DefinitionException {
		return (ColumnDefinition) getItemByName(columnName);
	}

	public int getColumnType(int index) throws DefinitionException {
		return ((ColumnDefinition) getItem(index)).getDataType();
	}

	public String getColumnNameByName(String columnName)
			throws DefinitionException {
		return ((ColumnDefinition) getItemByName(columnName)).getColumnName();
	}

	public boolean hasColumn(String unqualifiedName, String qualifiedName) {
		return (findColumn(unqualifiedName, qualifiedName) != null);
	}

	/**
	 * Maps four field names to their getters, ignoring case. Any other name falls back to the
	 * table name, unlike the public overloads, which read getProperty.
	 */
	protected String getFieldValue(ColumnDefinition ref, String fieldName) {
		if (StringUtils.equalsIgnoreCase("CatalogName", fieldName))
			return ref.getCatalogName();

		if (StringUtils.equalsIgnoreCase("SchemaName", fieldName))
			return ref.getSchemaName();

		if (StringUtils.equalsIgnoreCase("TableName", fieldName))
			return ref.getTableName();

		if (StringUtils.equalsIgnoreCase("ColumnName", fieldName))
			return ref.getColumnName();

		return ref.getTableName();
	}

	/**
	 * Returns null both when no column matches and when getItem throws for the found index.
	 */
	public ColumnDefinition findColumn(String colName, String colLabel) {
		int index = findColumnIndex(colName, colLabel);

		try {
			return (index > -1) ? (ColumnDefinition) getItem(index) : null;
		} catch (DefinitionException ex) {
			return null;
		}
	}

	/**
	 * A null alias here and a null table name further down make every row's table acceptable, so
	 * only the label or the name decides the match.
	 */
	public int findColumnIndex(String colName, String colLabel) {
		return indexOfColumn(null, colName, colLabel);
	}

	public int indexOfColumn(String tableAlias, String colName, String colLabel) {
		return indexOfColumnMatch(null, tableAlias, colName, colLabel);
	}

	public int indexOfColumnMatch(String tableName, String tableAlias,
			String colName, String colLabel) {
		try {
			// Alias matching is used only when the alias is non-empty and differs from the table
			// name, ignoring case. For example, table orders with alias o compares each row's
			// alias to o, while alias ORDERS falls back to the table-name test.
			boolean matchAlias = (!StringUtils.isEmpty(tableAlias) && !tableAlias
					.equalsIgnoreCase(tableName));

			// Likewise, the label is compared only when it is non-empty and differs from the name.
			// Label total with name amount matches rows labelled total, while label AMOUNT matches
			// by column name instead.
			boolean matchLabel = (!StringUtils.isEmpty(colLabel) && !colLabel
					.equalsIgnoreCase(colName));

			// Scans in list order and returns the first match, so duplicate names resolve to the
			// lowest index.
			for (int i = 0; i < size(); i++) {
				ColumnDefinition res = (ColumnDefinition) getItem(i);
				boolean flag;

				if (matchAlias) {
					flag = tableAlias.equalsIgnoreCase(res.getTableAlias());
				} else {
					// A null table name accepts every row.
					flag = ((tableName == null) || tableName
							.equalsIgnoreCase(res.getTableName()));
				}

				if (flag) {
					if (matchLabel) {
						if (colLabel.equalsIgnoreCase(res.getColumnLabel())) {
							return i;
						}
					} else if ((colName != null)
							&& colName.equalsIgnoreCase(res.getColumnName()))
						return i;
				}
			}
		} catch (Exception ex) {
		}

		// Any exception during the scan is swallowed and, like no match, yields -1.
		return -1;
	}

	public ColumnDefinition[] getColumns() {
		// Returns a new array of the rows in list order.
		return rows.toArray(new ColumnDefinition[rows
				.size()]);
	}

	public ConnectionInfo filterColumns(String tableName, boolean allColumns,
			ColumnFilter filter) throws Exception {
		ConnectionInfo result = new ConnectionInfo();

		for (int i = 0; i < rows.size(); i++) {
			ColumnDefinition ref = (ColumnDefinition) rows.get(i);
			// Hidden columns are dropped unless allColumns is true.
			boolean skip = ref.isHidden();

			if (!allColumns && skip)
				continue;

			// Only pseudo columns are passed to the filter; other kept columns always go into the
			// result. A pseudo column without a table name is checked against the tableName
			// argument.
			if (StringUtils.toBoolean(
					ref.getProperty("IsPseudoColumn"), false)) {
				String tblName = ref.getTableName();

				if (tblName == null) {
					tblName = tableName;
				}

				if (!filter.accept(tblName, ref.getColumnName()))
					continue;
			}

			result.add(ref);
		}

		return result;
	}

	public String getCatalogName(int index) throws DefinitionException {
		return ((ColumnDefinition) getItem(index)).getCatalogName();
	}

	public String getSchemaName(int index) throws DefinitionException {
		return ((ColumnDefinition) getItem(index)).getSchemaName();
	}

	public String getTableName(int index) throws DefinitionException {
		return ((ColumnDefinition) getItem(index)).getTableName();
	}

	public String getColumnName(int index) throws DefinitionException {
		return ((ColumnDefinition) getItem(index)).getColumnName();
	}

	public String getColumnLabel(int index) throws DefinitionException {
		return ((ColumnDefinition) getItem(index)).getColumnLabel();
	}

	public int getPrecision(int index) throws DefinitionException {
		return ((ColumnDefinition) getItem(index)).getPrecision();
	}

	public int getPrecisionByName(String columnName) throws DefinitionException {
		return ((ColumnDefinition) getItemByName(columnName)).getPrecision();
	}

	public boolean isNullable(int index) throws DefinitionException {
		return ((ColumnDefinition) getItem(index)).isNullable();
	}

	public boolean isSearchable(int index) throws DefinitionException {
		return ((ColumnDefinition) getItem(index)).isSearchable();
	}

	public boolean isReadOnly(int index) throws DefinitionException {
		return ((ColumnDefinition) getItem(index)).isReadOnly();
	}

	public boolean isReadOnlyByName(String columnName)
			throws DefinitionException {
		return ((ColumnDefinition) getItemByName(columnName)).isReadOnly();
	}

	public boolean isWritable(int index) throws DefinitionException {
		return ((ColumnDefinition) getItem(index)).isWritable();
	}

	public boolean isWritableByName(String columnName)
			throws DefinitionException {
		return ((ColumnDefinition) getItemByName(columnName)).isWritable();
	}

	public boolean isDefinitelyWritable(int index) throws DefinitionException {
		return ((ColumnDefinition) getItem(index)).isDefinitelyWritable();
	}

	public boolean isDefinitelyWritableByName(String columnName)
			throws DefinitionException {
		return ((ColumnDefinition) getItemByName(columnName))
				.isDefinitelyWritable();
	}

	/**
	 * Reads any named property through getProperty rather than the four fixed getters used by the
	 * protected overload.
	 */
	@Override
	public String getFieldValue(int index, String fieldName)
			throws DefinitionException {
		return ((ColumnDefinition) getItem(index)).getProperty(fieldName);
	}

	@Override
	public String getFieldValue(String columnName, String fieldName)
			throws DefinitionException {
		return ((ColumnDefinition) getItemByName(columnName))
				.getProperty(fieldName);
	}

	/**
	 * Orders by catalog, then schema, then table, then column name, stopping at the first
	 * difference. A null column sorts before any non-null one, and two nulls are equal.
	 */
	public int compareColumns(ColumnDefinition col1, ColumnDefinition col2) {
		if (col1 != null) {
			if (col2 != null) {
				int diff = compareStrings(col1.getCatalogName(), col2
						.getCatalogName());

				if (diff != 0)
					return diff;

				diff = compareStrings(col1.getSchemaName(), col2.getSchemaName());

				if (diff != 0)
					return diff;

				diff = compareStrings(col1.getTableName(), col2.getTableName());

				if (diff != 0)
					return diff;

				return compareStrings(col1.getColumnName(),
						col2.getColumnName());
			}

			return 1;
		}

		if (col2 != null)
			return -1;

		return 0;
	}

	/**
	 * Columns are keyed by column name alone, without table or schema.
	 */
	protected String getColumnKey(ColumnDefinition ref) {
		return ref.getColumnName();
	}

	@Override
	protected void throwInvalidColumnIndex(int index)
			throws DefinitionException {
		// The size check keeps getTableName(0) from being called on an empty list, where index 0
		// is itself invalid.
		if (size() > 0) {
			throw ErrorFactory.create(SqlDialect.CORE,
					"Invalid column index [{0}] for table '{1}'.", new Object[] {
							Integer.valueOf(index), getTableName(0) });
		}

		throw ErrorFactory.create(SqlDialect.CORE,
				"Invalid column index [{0}]", new Object[] { Integer
						.valueOf(index) });
	}

	@Override
	protected void throwInvalidColumnName(String name)
			throws DefinitionException {
		if (size() > 0) {
			throw ErrorFactory.create(SqlDialect.CORE,
					"Invalid column name '{0}' for table '{1}'.", new Object[] {
							name, getTableName(0) });
		}

		throw ErrorFactory.create(SqlDialect.CORE,
				"Invalid column name '{0}'.", new Object[] { name });
	}

	protected boolean matchesFlag(ColumnDefinition ref, int type,
			String unqualifiedName, String qualifiedName) {
		// 1001 selects non-hidden columns, 1002 selects non-pseudo columns
		if (type == 1001) {
			return !ref.isHidden();
		}

		if (type == 1002) {
			// If the property cannot be read or parsed, the column does not match this flag.
			try {
				return !StringUtils
						.toBoolean(
								ref.getProperty("IsPseudoColumn"), false);
			} catch (Exception ex) {
				return false;
			}
		}

		// Other flag types are left to the base class.
		return super.matchesFlag(ref, type, unqualifiedName, qualifiedName);
	}

	public static ColumnDefinition[] convertColumns(ColumnDefinition[] refs,
			int type) {
		// A null array gives null; otherwise the result has the same length and order as the
		// input.
		if (refs == null)
			return null;

		ColumnDefinition[] results = new ColumnDefinition[refs.length];

		for (int i = 0; i < refs.length; i++) {
			ColumnDefinition ref = refs[i];

			// ExtendedColumnInfo entries use their own converter; all others go through
			// ColumnDefinition.convert.
			if (ref instanceof ExtendedColumnInfo)
				results[i] = ExtendedColumnInfo.convert((ExtendedColumnInfo) ref,
						type);
			else
				results[i] = ColumnDefinition.convert(ref, type);
		}

		return results;
	}

	@Override
	protected boolean matchesFlag(Object target, int type,
			String unqualifiedName, String qualifiedName) {
		// The cast throws ClassCastException for non-column elements, as do the casts in the other
		// Object-typed hooks below.
		return matchesFlag((ColumnDefinition) target, type, unqualifiedName,
				qualifiedName);
	}

	@Override
	protected String getFieldValue(Object target, String fieldName) {
		return getFieldValue((ColumnDefinition) target, fieldName);
	}

	@Override
	protected String getColumnKey(Object target) {
		return getColumnKey((ColumnDefinition) target);
	}

	@Override
	public int compare(Object a, Object b) {
		return compareColumns((ColumnDefinition) a, (ColumnDefinition) b);
	}
}
