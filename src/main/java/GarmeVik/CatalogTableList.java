/*
 * Holds TableInfo objects in a FilterableList and supplies its table-specific hooks: casts for
 * item lookup, field values by name, filter matching and ordering. The generic overrides at the
 * end just cast their Object argument and call the typed methods. The base class's lookups,
 * filters and sorting therefore end up in compareTables, getFieldValue and matchesFilter.
 */
package GarmeVik;

public class CatalogTableList extends FilterableList {
	public CatalogTableList(TableInfo[] tables) {
	    super(tables);
	}
	
	public CatalogTableList() {
	    super(new TableInfo[0]);
	}
	
	public TableInfo getTable(int index) throws DefinitionException {
		return (TableInfo) super.getItem(index);
	}

	public TableInfo getTableByName(String name) throws DefinitionException {
		return (TableInfo) super.getItemByName(name);
	}
	
	public TableInfo[] getTables() {
		// Copies the items into a new array sized to the current count.
		return super.items.toArray(new TableInfo[super.items.size()]);
	}

	/**
	 * Linear search that compares only catalog, schema and table names through compareTables;
	 * items whose lookup throws are passed over, and -1 means no match.
	 */
	public int indexOfTable(String catalog, String schema, String name) {
		int count = getCount();
		TableInfo wanted = new TableInfo(catalog, schema, name, null, null, null, false, null);
		for (int i = 0; i < count; i++) {
			try {
				if (compareTables(wanted, getTable(i)) == 0)
					return i;
			} catch (Exception e) {
			}
		}
		return -1;
	}

	@Override
	public String getColumnValue(int index, String columnName)
			throws DefinitionException {
		return ((TableInfo) super.getItem(index)).getProperty(columnName);
	}

	@Override
	public String getColumnValueByName(String name, String columnName)
			throws DefinitionException {
		return ((TableInfo) super.getItemByName(name)).getProperty(columnName);
	}

	/**
	 * Orders by catalog, then schema, then table name, stopping at the first difference; a null
	 * table sorts before any non-null one, and two nulls are equal.
	 */
	public int compareTables(TableInfo table1, TableInfo table2) {
		int result;
		if (table1 != null) {
			if (table2 != null) {
				if ((result = compareStrings(table1.getCatalogName(), table2.getCatalogName())) != 0)
					return result;
				if ((result = compareStrings(table1.getSchemaName(), table2.getSchemaName())) != 0)
					return result;
				return compareStrings(table1.getTableName(), table2.getTableName());
			} else
				return 1;
		} else if (table2 != null)
			return -1;
		else
			return 0;
	}

	protected String getTableName(TableInfo table) {
		return table.getTableName();
	}
	
	/**
	 * Unknown field names fall back to the table name, so a filter on an unsupported field
	 * compares table names.
	 */
	protected String getFieldValue(TableInfo table, String fieldName) {
		if (StringUtils.isEqual("CatalogName", fieldName))
			return table.getCatalogName();
		else if (StringUtils.isEqual("SchemaName", fieldName))
			return table.getSchemaName();
		else if (StringUtils.isEqual("TableName", fieldName))
			return table.getTableName();
		else if (StringUtils.isEqual("InternalTableName", fieldName))
            return table.getProperty("InternalTableName");
		else if (StringUtils.isEqual("TableType", fieldName))
			return table.getTableType();
		else
			return table.getTableName();
	}
	
    /**
     * Operator 1001 ignores the value and matches only tables whose isDefined is false. A
     * TableName filter is first tried against InternalTableName when that property is non-empty,
     * and a match on either is enough.
     */
    protected boolean matchesFilter(TableInfo table, int operator, String valueToMatch, String fieldName) {
        if (operator == 1001)
            return ! table.isDefined();
        else if (fieldName != null && fieldName.equals("TableName")) {
            String value = table.getProperty("InternalTableName");
            if (value != null && value.length() > 0) {
                if (super.matchesFilterObject(table, operator, valueToMatch, "InternalTableName"))
                    return true;
            }
        }
        
        return super.matchesFilterObject(table, operator, valueToMatch, fieldName);
    }
	
	@Override
	protected void throwInvalidIndex(int index) throws DefinitionException {
		throw ErrorFactory.create(SqlDialect.CORE,
				"Invalid table index [{0}].", new Object[] {
						Integer.valueOf(index) });
	}

	@Override
	protected void throwInvalidName(String tableName) throws DefinitionException {
		throw ErrorFactory.create(SqlDialect.CORE,
				"Invalid table name '{0}'", new Object[] { tableName });
	}
	

	@Override
	protected boolean matchesFilterObject(Object object, int operator, String valueToMatch, String fieldName) {
		return matchesFilter((TableInfo)object, operator, valueToMatch, fieldName);
	}

	@Override
	protected String getObjectFieldValue(Object object, String fieldName) {
		return getFieldValue((TableInfo)object, fieldName);
	}

	@Override
	protected String getObjectTableName(Object object) {
		return getTableName((TableInfo)object);
	}

	@Override
	public int compare(Object object1, Object object2) {
		return compareTables((TableInfo)object1, (TableInfo)object2);
	}
}
