/*
 * A MetaDataList of ProcedureInfo entries that supplies the procedure-specific parts the base list
 * reaches through Object-typed hooks: column values, entry names, ordering, filtering and error
 * messages. Each override casts its argument to ProcedureInfo and delegates to a typed helper, so
 * every entry must be a ProcedureInfo. Index and name lookups go through the base getAt and
 * getByName.
 */
package GarmeVik;

public class ProcedureMetaDataList extends MetaDataList
{
    public ProcedureMetaDataList(ProcedureInfo[] procedures)
    {
        super(procedures);
    }

    public ProcedureMetaDataList()
    {
        super(new ProcedureInfo[0]);
    }

    public String getCatalogName(int index) throws DefinitionException
    {
        return ((ProcedureInfo)getAt(index)).getCatalog();
    }

    public String getSchemaName(int index) throws DefinitionException
    {
        return ((ProcedureInfo)getAt(index)).getSchema();
    }

    public String getProcedureName(int index) throws DefinitionException
    {
        return ((ProcedureInfo)getAt(index)).getName();
    }

    public ProcedureInfo[] toArray()
    {
        // Copies the entries into a new array sized to the list, so changes to the array do not
        // reorder the list.
        return items.toArray(new ProcedureInfo[items.size()]);
    }

    @Override
    public String getStringColumn(int index, String name) throws DefinitionException
    {
        return ((ProcedureInfo)getAt(index)).getValue(name);
    }

    @Override
    public String getStringByName(String name, String columnName) throws DefinitionException
    {
        return ((ProcedureInfo)getByName(name)).getValue(columnName);
    }

    protected String columnValue(ProcedureInfo md, String columnName)
    {
        // Recognises four column names; any other name, for example Remarks, falls back to the
        // procedure name.
        if (StringUtils.isEqual("CatalogName", columnName))
        {
            return md.getCatalog();
        }
        if (StringUtils.isEqual("SchemaName", columnName))
        {
            return md.getSchema();
        }
        if (StringUtils.isEqual("ProcedureName", columnName))
        {
            return md.getName();
        }
        if (StringUtils.isEqual("ProcedureType", columnName))
        {
            return md.getProcedureType();
        }
        return md.getName();
    }

    public int compareEntries(ProcedureInfo first, ProcedureInfo second)
    {
        // A null entry sorts before any non-null one, and two nulls are equal. Otherwise the
        // catalog decides, then the schema, then the name, each through compareNames. Example: two
        // entries in the same catalog with schemas x and y are ordered by compareNames(x, y), and
        // their names are never compared.
        int i;
        if (first != null)
        {
            if (second != null)
            {
                i = compareNames(first.getCatalog(), second.getCatalog());
                if (i != 0) 
                {
                    return i;
                }
                i = compareNames(first.getSchema(), second.getSchema());
                if (i != 0) 
                {
                    return i;
                }
                return compareNames(first.getName(), second.getName());
            }
            return 1;
        } 
        if (second != null) 
        {
            return -1;
        }
        return 0;
    }

    protected String getProcedureNameOf(ProcedureInfo procedure)
    {
        return procedure.getName();
    }

    @Override
    protected void throwInvalidIndex(int index) throws DefinitionException
    {
        // Always throws rather than returning, with the index filled into the message.
        throw ErrorFactory.create(SqlDialect.CORE, "Invalid procedure index [{0}].", new Object[] { Integer.valueOf(index) });
    }

    @Override
    protected void throwInvalidName(String name) throws DefinitionException
    {
        throw ErrorFactory.create(SqlDialect.CORE, "Invalid procedure name '{0}'", new Object[] { name });
    }

    protected boolean matchesFilter(ProcedureInfo obj, int columnId, String columnName, String filterValue)
    {
        // For column id 1001, the column name and filter value are ignored and only entries whose
        // isInternal is false pass; every other id uses the base rule.
        if (columnId == 1001)
        {
            return !obj.isInternal();
        }
        return super.acceptsFilter(obj, columnId, columnName, filterValue);
    }

    @Override
    protected boolean acceptsFilter(Object obj, int columnId, String columnName, String filterValue)
    {
        return matchesFilter((ProcedureInfo)obj, columnId, columnName, filterValue);
    }

    @Override
    protected String getColumnValue(Object obj, String columnName)
    {
        return columnValue((ProcedureInfo)obj, columnName);
    }

    @Override
    protected String getEntryName(Object obj)
    {
        return getProcedureNameOf((ProcedureInfo)obj);
    }

    @Override
    public int compare(Object obj1, Object obj2)
    {
        return compareEntries((ProcedureInfo)obj1, (ProcedureInfo)obj2);
    }
}
