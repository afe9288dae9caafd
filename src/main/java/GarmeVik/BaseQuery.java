package GarmeVik;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Turns a statement into the request of one table: which columns it reads, which conditions and
 * values it takes, and its order. Subclasses say how a table's API takes them and build the
 * request; conditions they cannot take are left in errors and evaluated on the fetched rows.
 */
public abstract class BaseQuery {
  protected final ApiRequest request;
  protected final ConnectionInfo connectionInfo;
  /** Values given for columns, by lower-case column name. */
  protected final Hashtable<String, ColumnValue> columns = new Hashtable<>();
  protected final List<FilterError> errors = new ArrayList<>();
  protected OperationType operation;
  /** The URL of the request, once built. */
  protected String result;

  protected BaseQuery(ApiRequest request, ConnectionInfo connectionInfo) {
    this.request = request;
    this.connectionInfo = connectionInfo;
    // A null request is taken as a SELECT, but build, isComplete and isRootResource read the
    // request and so need one.
    this.operation = request == null ? OperationType.SELECT : request.getOperation();
  }

  /** Takes the statement's conditions, columns and order, then builds the request. */
  public void build() throws DefinitionException {
    FilterNode filter = request.getFilter();
    if (filter != null) {
      // The statement's own filter starts with no prior values and is not a view's filter.
      applyWhere(filter, new ArrayList<>(), false);
    }
    // Conditions are offered before columns and order, so equality values are already in columns
    // when subclasses take these.
    prepareColumns();
    for (OrderByItem item : request.getOrderBy()) {
      addOrderBy(item);
    }
    // validate and buildRequest run last, after every condition, column and order item has been
    // offered.
    validate();
    buildRequest();
  }

  /** Whether every condition of the statement went into the request. */
  public boolean isComplete() {
    // Both must hold: one refused comparison, or a filter the subclass cannot take as a whole,
    // leaves rows to be filtered after fetching.
    return errors.isEmpty() && (request.getFilter() == null || isFilterSupported(request.getFilter()));
  }

  /** Builds the request into result; a query whose body is built elsewhere has nothing to do. */
  protected void buildRequest() throws DefinitionException {
  }

  protected void validate() throws DefinitionException {
  }

  public String getUrl() {
    return result;
  }

  public ConnectionInfo getConnectionInfo() {
    return connectionInfo;
  }

  /** Whether the table is a top-level resource rather than one nested in a file. */
  public boolean isRootResource() {
    return !QueryParams.isNestedResource(request.getTableName());
  }

  public void addColumnValue(ColumnValue value) throws DefinitionException {
    // A later value for the same key replaces the earlier one.
    columns.put(StringUtils.toKey(value.getName()), value);
  }

  /** The columns the statement reads: those it names, or every column that is not hidden. */
  public void prepareColumns() throws DefinitionException {
    // No named columns means SELECT *.
    if (request.getColumns().isEmpty()) {
      for (ColumnDefinition column : connectionInfo.getColumns()) {
        if (!column.isHidden()) {
          addColumn(new ColumnSelection(column.getName(), null));
        }
      }
    } else {
      for (ColumnSelection column : request.getColumns()) {
        addColumn(column);
      }
    }
  }

  public boolean addColumn(ColumnSelection column) {
    // Returns only whether the table has a column of that name; nothing is recorded here.
    return connectionInfo.findColumn(column.getColumnName(), null) != null;
  }

  public boolean addOrderBy(OrderByItem item) {
    return connectionInfo.findColumn(item.getColumn(), null) != null;
  }

  public boolean isFilterSupported(FilterNode filter) {
    return true;
  }

  /**
   * Offers each comparison of an AND tree to addCondition; OR and NOT are left to be evaluated on
   * the rows. Returns whether every condition was taken.
   */
  public boolean applyWhere(FilterNode filter, ArrayList<ColumnValue> priors, boolean isViewFilter) throws DefinitionException {
    // Only AND is split; an OR, or any other composite, falls through and is recorded whole as an
    // error.
    if (filter instanceof CompositeFilter && ((CompositeFilter) filter).getOperator() == LogicalOperator.And) {
      boolean left = applyWhere(((CompositeFilter) filter).getLeft(), priors, isViewFilter);
      // The right side is walked even when the left failed, so every refused comparison is
      // recorded; the && puts left last for that reason.
      return applyWhere(((CompositeFilter) filter).getRight(), priors, isViewFilter) && left;
    }
    FilterValue field = new FilterValue();
    FilterValue value = new FilterValue();
    if (filter instanceof ComparisonFilter) {
      ComparisonFilter comparison = (ComparisonFilter) filter;
      // The comparison is taken only if it resolves to a column and value and the column takes the
      // operator.
      if (FilterUtils.resolveComparison(comparison, field, value, connectionInfo, comparison.getOperator(), "other:internalname")
          && addCondition(comparison.getOperator(), field, value, true)) {
        return true;
      }
    }
    // Recorded so the condition is evaluated on the fetched rows.
    errors.add(new FilterError(filter, ErrorType.Where));
    return false;
  }

  /** Takes an equality as the column's value; returns whether the column takes the operator. */
  public boolean addCondition(ComparisonOperator operator, FilterValue field, FilterValue value, boolean forward) throws DefinitionException {
    if (operator == ComparisonOperator.EQUAL) {
      // An equality is recorded as the column's value even when the column does not list EQUAL as
      // supported.
      addColumnValue(new ColumnValue(field.column, value.getValue()));
    }
    // The column's other:supportedoperators decides whether the condition counts as taken.
    return FilterUtils.supportsOperator(field.column.getProperty("other:supportedoperators"), operator);
  }
}
