/*
 * A QueryRequest that also carries column selections, an include-all flag, a fetch mode and a
 * lower-cased set of excluded table names. Both constructors end in copyFrom. copyFrom copies the
 * base request and, when the source is another collector, clones its columns and copies its
 * excluded names into a new set. clone goes through the same copy constructor.
 */
package GarmeVik;

import java.util.HashSet;

class DriveQueryCollector extends QueryRequest 
{
    private CloneableList<ColumnSelection> columns;
    private boolean includeAll;
    private FetchMode fetchMode;

    public DriveQueryCollector(QueryRequest request)
    {
        // The defaults true and None are set first, then replaced by the source's values when the
        // source is a collector.
        this(request, true, FetchMode.None);
        if (request instanceof DriveQueryCollector) 
        {
            DriveQueryCollector collector = (DriveQueryCollector)request;
            includeAll = collector.includeAll;
            fetchMode = collector.fetchMode;
        }
    }

    public DriveQueryCollector(QueryRequest request, boolean includeAll, FetchMode fetchMode)
    {
        super(request.getContext());
        columns = new CloneableList<>();
        this.includeAll = includeAll;
        this.fetchMode = fetchMode;
        // copyFrom runs last and replaces the empty column list just created, using a clone of the
        // source's columns when the source has them.
        copyFrom(request);
    }

    public CloneableList<ColumnSelection> getColumns()
    {
        return columns;
    }

    @Override
    public Object clone() 
    {
        return new DriveQueryCollector(this);
    }

    @Override
    protected void copyFrom(ApiRequest request) 
    {
        super.copyFrom(request);
        if (request instanceof DriveQueryCollector) 
        {
            DriveQueryCollector collector = (DriveQueryCollector)request;
            columns = (CloneableList<ColumnSelection>)collector.columns.clone();
            // A source without excluded names leaves this object's set as it was.
            if (collector.excludedNames != null) 
            {
                excludedNames = new HashSet<>();
                for (String value : collector.excludedNames) 
                {
                    excludedNames.add(value);
                }
            }
        } 
        else
        {
            columns = new CloneableList<>();
        }
    }

    public boolean isInclusive() 
    {
        return includeAll;
    }

    public boolean isNoneMode() 
    {
        return (fetchMode == FetchMode.None);
    }

    public boolean isFullMode()
    {
        return (fetchMode == FetchMode.Full);
    }

    // Names are stored lower-cased so lookups ignore case.
    public void addExcludedName(TableDefinition tableDefinition)
    {
        if (excludedNames == null)
        {
            excludedNames = new HashSet<>();
        }
        // Example: after adding a table named Files, containsExcludedName for a table named FILES
        // returns true; a table with a null name is neither stored nor matched.
        String name = tableDefinition.getName();
        if (name != null)
        {
            excludedNames.add(name.toLowerCase());
        }
    }

    public boolean containsExcludedName(TableDefinition tableDefinition)
    {
        return (excludedNames != null && tableDefinition
            .getName() != null && excludedNames
            .contains(tableDefinition.getName().toLowerCase()));
    }

    private HashSet<String> excludedNames;

    enum FetchMode 
    {
        None, Full, Immediate;
    }
}
