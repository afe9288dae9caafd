/*
 * Translates a table query on a Drive entity into a Drive API request. applyWhere walks the filter
 * tree, writing Drive query text into whereClause or moving values into request parameters, and
 * clears pushable when a condition cannot be sent to the server. prepareColumns, addColumn and
 * addOrderBy gather the projected columns and the sort string. buildRequest then puts a mime-type
 * clause before the filter, renders the nested field selector, adds corpus and other entity
 * parameters, and picks a page size. Flags set while filtering (idOnly, idLookup, driveId,
 * pushable) are read by those later steps, so filters must be applied before buildRequest runs.
 */
package GarmeVik;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class DriveQueryBuilder extends BaseQuery {
	/**
	 * Request parameters from path-parameter columns, translated filters and entity defaults;
	 * names are not deduplicated, so adding a name twice sends it twice.
	 */
	private final ArrayList<QueryParameter> parameters = new ArrayList<>();
	/**
	 * Columns that make up the field selector; Id, plus mimeType and trashed for file entities,
	 * are put in first by prepareColumns.
	 */
	private final ArrayList<ColumnDefinition> selectedColumns = new ArrayList<>();
	private final ConnectionInfo schema;
	private final QueryOptions options;
	/**
	 * Comma-separated sort list in the form "col" or "col desc", built by addOrderBy.
	 */
	private final StringBuilder orderBy = new StringBuilder();
	private final String entityName;
	/**
	 * Set by checkOrFilter when a Query or admin column sits under an OR; it is only handed out
	 * through getError, never thrown here.
	 */
	private DefinitionException error;
	private CommentMode commentMode;

	private StringBuilder whereClause = new StringBuilder();

	/**
	 * Starts true and is cleared by any comparison or OR that cannot be expressed server-side; the
	 * last composite node processed overwrites it with whether both of its sides were fully
	 * translated.
	 */
	private boolean pushable = true;
	/**
	 * True when rows are picked by Id equality alone, and always for UPDATE and DELETE; key
	 * equalities then become parameters instead of query text.
	 */
	private boolean idOnly;
	private boolean useAllDrives;
	/**
	 * Copied from idOnly when a key equality is met; a true value makes computePageSize return 0.
	 */
	private boolean idLookup;
	private boolean singleSource;
	/**
	 * Number of Id equalities counted by isIdOnlyFilter, compared against the entity's nesting
	 * level in checkIdFilter.
	 */
	private int idFilterCount;
	private String pageToken;
	private String mimeType;
	/**
	 * Set by a DriveId filter; a non-empty value switches the corpus to a single drive.
	 */
	private String driveId;
	private String equalValue;

	public DriveQueryBuilder(ApiRequest request, ConnectionInfo schema, QueryOptions options) {
		super(request, schema);
		this.schema = schema;
		// A null request leaves entityName null, so every entity-name comparison below is then
		// false.
		this.entityName = request != null ? request.getTableName() : null;
		this.options = options;
	}

	@Override protected void buildRequest() throws DefinitionException {
		// Text made only of spaces and parentheses, such as "( ())" left by empty groups, counts
		// as blank and is reset so buildFilter gets no filter text.
		if (isBlank(this.whereClause)) {
			this.whereClause = new StringBuilder();
		}

		// The chained calls run left to right: buildFilter, then buildFieldList, then
		// collectParameters, which appends the entity parameters to the same list the filter pass
		// filled, then the page size.
		this.result = new DriveRequestFactory.RequestBuilder(this.operation, this.entityName).withQuery(this.buildFilter())
				.withFields(this.buildFieldList()).withParameters(this.collectParameters()).withPageSize(this.pageSizeParam())
				.withOrderBy(this.orderBy.toString()).withPageToken(this.pageToken).withOptions(this.options).build()
				.createRequest();
	}

	@Override protected void validate() throws DefinitionException {
		super.validate();
		// Base checks run first; the operation and the set column values then go to
		// QueryParams.validateWritable, which can throw.
		QueryParams.validateWritable(this.operation, this.columns);
	}

	@Override public void addColumnValue(ColumnValue cv) throws DefinitionException {
		// Path-parameter columns also become request parameters; CommentId on Replies is escaped
		// on cv itself, so the stored column value is escaped as well.
		if (StringUtils.toBoolean(cv.getColumn().getProperty("other:ispathparameter"), false)) {
			if (this.isRepliesCommentId(cv.getName()))
				cv.setValue(ValueEscaper.escape(cv.getValue()));

			this.addParameter(cv.getName(), cv.getValue());
		}

		// Role and Type on Permissions and Action on Replies are lowercased; an Action other than
		// resolve or reopen throws inside checkFieldValue.
		if (checkFieldValue(cv)) cv.setValue(StringUtils.toLowerCase(cv.getValue()));

		super.addColumnValue(cv);
	}

	/**
	 * Builds a JSON body whose keys are paths under "/json/"; each value's JSON type comes from
	 * its column's SQL type. Hashtable enumeration order is unspecified, so field order follows
	 * it.
	 */
	public String buildJsonQuery() throws DefinitionException {
		JsonRequestBuilder jb = new JsonRequestBuilder();
		String prefix = "/json/";

		Enumeration<String> keys = this.columns.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			ColumnValue cv = this.columns.get(key);
			int op = FilterUtils.jsonTypeFor(cv.getColumn().getDataType(), JsonOperation.FIELD);
			String columnName = this.columnName(cv.getColumn());

			// Dotted names become nested paths, e.g. "owner.name" gives "/json/owner/name".
			if (StringUtils.contains(columnName, ".", true)) {

				int nestedOp = FilterUtils.jsonTypeFor(cv.getColumn().getDataType(), JsonOperation.NESTED_FIELD);

				// Array fields address the first element: "labels.id" gives "/json/labels[0]/id";
				// an array field with more or fewer than two segments adds nothing.
				if (StringUtils.toBoolean(cv.getColumn().getProperty("other:isArrayField"), false)) {
					String[] paths = StringUtils.split(columnName, ".");
					if (paths.length == 2) {
						jb.add(prefix + paths[0] + "[0]/" + paths[1], cv.getValue(), nestedOp);
					}

				} else jb.add(prefix + StringUtils.replace(columnName, ".", "/"), cv.getValue(), nestedOp);

			} else jb.add(prefix + columnName, cv.getValue(), op);
		}

		return jb.toString();
	}

	@Override public boolean applyWhere(FilterNode filter, ArrayList<ColumnValue> priors, boolean isViewFilter)
			throws DefinitionException {
		// Runs first because appendComparison reads idOnly when it meets a key equality.
		this.checkIdFilter(filter);

		boolean valid = this.appendFilter(filter, this.whereClause, isViewFilter);

		// Returns false if any error has been recorded, including errors from earlier calls.
		return valid && this.errors.size() == 0;
	}

	private boolean appendFilter(FilterNode f, StringBuilder currGroup, boolean isViewFilter)
			throws DefinitionException {
		// Node types other than composite, NOT and comparison return false without recording an
		// error.
		if (f instanceof CompositeFilter) return this.appendCompound((CompositeFilter)f, currGroup, isViewFilter);

		if (f instanceof NotFilter) {
			NotFilter n = (NotFilter)f;
			// A NOT over a parenthesised group records an error for the inner filter; the operand
			// is then walked as a view filter, so every comparison under a NOT is rejected and
			// nothing of it reaches the query text.
			if (n.getOperand() instanceof ParentFilter)
				this.errors.add(new FilterError(((ParentFilter)n.getOperand()).getInner(), ErrorType.Where));

			return this.appendFilter(((NotFilter)f).getOperand(), currGroup, true);
		}
		if (f instanceof ComparisonFilter) return this.appendComparison((ComparisonFilter)f, currGroup, isViewFilter);

		return false;
	}

	private boolean appendCompound(CompositeFilter cff, StringBuilder currGroup, boolean isViewFilter)
			throws DefinitionException {
		// View filters are never translated as composites; the caller gets false with no text
		// appended.
		if (isViewFilter) return false;

		StringBuilder leftSb = new StringBuilder(), rightSb = new StringBuilder();

		LogicalOperator op = cff.getOperator();

		if (op == LogicalOperator.Or) {
			// An OR touching a path parameter other than Id, DriveId or ParentIds is dropped
			// whole: no text is added and pushable is cleared.
			if (this.checkOrFilter(cff)) {
				this.pushable = false;
				return false;
			}
		} else if (op == LogicalOperator.And) {
			// If an AND contains an equality on one of these columns, the first such name found is
			// required: findColumnFilter then records an error for every other comparison in the
			// group, e.g. DriveId = 'd' and name = 'x' flags name = 'x'.
			String[] names = new String[] { "Query", "DriveId", "ParentIds" };
			for (String name : names) {
				if (this.findColumnFilter(cff, name, false, false)) {
					this.requireFilter(cff, name);
					break;
				}
			}
		}

		// Each side writes into its own buffer so an OR can be discarded when only one side
		// translated.
		boolean isFullLeft = this.appendFilter(cff.getLeft(), leftSb, false);
		boolean isFullRight = this.appendFilter(cff.getRight(), rightSb, false);

		boolean hasLeft = leftSb.length() > 0, hasRight = rightSb.length() > 0;

		// A node with two empty sides emits nothing. An Or goes into the query only when both of
		// its sides do: the rows the server never sent cannot be brought back afterwards.
		if ((hasLeft || hasRight) && (op == LogicalOperator.And || isFullLeft && isFullRight)) {
			String operator = (op == LogicalOperator.And ? " and " : " or ");

			currGroup.append("(");

			if (hasLeft) currGroup.append(leftSb);

			if (hasLeft && hasRight) currGroup.append(operator);

			if (hasRight) currGroup.append(rightSb);

			currGroup.append(")");
		}

		// Returns true only when both sides translated fully, and stores that result in pushable.
		return this.pushable = isFullLeft && isFullRight;
	}

	private boolean appendComparison(ComparisonFilter cf, StringBuilder currGroup, boolean isViewFilter)
			throws DefinitionException {
		ComparisonOperator op = cf.getOperator();
		FilterValue left = new FilterValue(), right = new FilterValue();

		// Contains(col, value) compared with IS becomes a CONTAINS comparison on the column;
		// compared with IS_NOT it is treated as a view filter and rejected below.
		if ((cf.getExpression() instanceof FunctionCall)
				&& StringUtils.equalsIgnoreCase(((FunctionCall)cf.getExpression()).getName(), "Contains")) {

			if (op == ComparisonOperator.IS) {
				FunctionCall fc = (FunctionCall)cf.getExpression();

				FilterUtils.resolveColumn((ColumnReference)fc.getArguments().get(0), left, this.schema,
						"other:internalname");
				FilterUtils.resolveValue((ValueLiteral)fc.getArguments().get(1), right);

				op = ComparisonOperator.CONTAINS;

			} else if (op == ComparisonOperator.IS_NOT) isViewFilter = true;

		}

		if (isViewFilter
				|| !FilterUtils.resolveComparison(cf, left, right, this.schema, op, "other:internalname")) {
			this.errors.add(new FilterError(cf, ErrorType.Where));
			this.pushable = false;
			return false;
		}

		// A column must be marked queryable or filterable and the right side must hold a value or
		// a list, or the comparison falls through to the error at the end.
		boolean queryable = StringUtils.toBoolean(left.getColumn().getProperty("other:queryable"), false);

		boolean filterable = StringUtils.toBoolean(left.column.getProperty("other:filterable"), false);

		if ((queryable || filterable) && this.hasValues(right)) {
			String colName = this.columnName(left.getColumn());

			// The Query column holds Drive query text of its own, so its quotes stay as written.
			if (!StringUtils.equalsIgnoreCase(left.getValue(), "Query")) this.escapeQuotes(right);

			// Operator support comes from the column's supportedoperators property; it is not
			// checked for key equalities.
			boolean supported = FilterUtils.supportsOperator(left.column.getProperty("other:supportedoperators"),
					op);
			boolean isParentKey = StringUtils.toBoolean(left.column.getProperty("other:parentKey"), false);

			String operator = ComparisonFilter.operatorText(op);
			operator = StringUtils.toLowerCase(operator);

			// An equality on a key column that is not a parent key is only accepted when idOnly is
			// set; the value is then sent as a parameter, escaped first if QueryParams treats the
			// column as the Id field.
			if (left.column.isKey() && op == ComparisonOperator.EQUAL && !isParentKey) {

				this.equalValue = right.getValue();
				this.idLookup = this.idOnly;

				boolean isId = QueryParams.isIdField(this.entityName, colName);

				if (isId) right.setValue(ValueEscaper.escape(right.getValue()));

				if (this.idOnly) {
					this.addParameter(colName, right.getValue());
				} else {
					this.errors.add(new FilterError(cf, ErrorType.Where));
					this.pushable = false;
					return false;
				}

				return true;

			} else if (supported) {
				// DriveId is never put into query text; its value becomes a parameter and also
				// drives the corpus choice in addCorpusParams.
				if (StringUtils.equalsIgnoreCase("DriveId", left.getValue())) {

					this.addParameter(colName, right.getValue());
					this.driveId = right.getValue();

					return true;

				} else if (filterable) {
					if (this.isRepliesCommentId(colName))
						right.setValue(ValueEscaper.escape(right.getValue()));

					this.addParameter(colName, right.getValue());
					return true;
				}

				// Only queryable columns reach this point; their value is quoted or converted
				// before the predicate is written.
				this.convertValue(left, right);

				this.appendPredicate(currGroup, operator, left, right);
				return true;
			}
		}

		// Reached when the column is neither queryable nor filterable, has no value, or does not
		// support the operator.
		this.errors.add(new FilterError(cf, ErrorType.Where));
		this.pushable = false;

		return false;
	}

	@Override public void prepareColumns() throws DefinitionException {
		// True only for exactly one FolderItem source.
		this.singleSource = this.request.getSources().size() == 1
				&& this.request.getSources().get(0) instanceof FolderItem;

		// Id is always selected first; isSelectable excludes Id and the file mimeType so they are
		// not added twice.
		this.selectedColumns.add(this.createColumn("Id".toLowerCase()));

		if (FileEntities.isFileEntity(this.entityName)) this.selectedColumns
				.add(this.createColumn("mimeType"));

		// Listings drop trashed files unless asked for them (NotTrashedFilter), so they need it.
		if (FileEntities.isFileEntity(this.entityName)) this.selectedColumns.add(this.createColumn("trashed"));

		// chooseCommentMode reads idOnly and the parameter list, so its result depends on filters
		// already applied.
		this.commentMode = this.chooseCommentMode();

		// With a single folder source, every selectable schema column is projected when
		// QueryParams supports the entity in the current comment mode; otherwise buildFieldList
		// returns "*".
		if (this.singleSource) {
			if (QueryParams.isSupportedType(this.entityName, this.commentMode)) {
				for (ColumnDefinition column : this.schema.getColumns())
					if (this.isSelectable(column)) this.selectedColumns.add(column);
			}
		} else super.prepareColumns();
	}

	@Override public boolean addColumn(ColumnSelection col) {
		if (super.addColumn(col)) {
			try {
				// A failed column lookup is swallowed: the column still counts as added but is
				// missing from the field selector.
				ColumnDefinition cd = FilterUtils.findColumn(col.getColumnName(), this.schema);

				if (this.isSelectable(cd)) this.selectedColumns.add(cd);
			} catch (DefinitionException e1) {}

			return true;
		}
		return false;
	}

	@Override public boolean addOrderBy(OrderByItem obi) {
		String colName;
		String direction;
		try {
			colName = this
					.columnName(FilterUtils.findColumn(obi.getColumn(), this.schema));
			// Lookup failure leaves the sort string unchanged while the base class still receives
			// the item.
			direction = obi.getDirection() == SortDirection.Desc ? " desc" : "";

			// A column already present in the order string is not added again; the check compares
			// whole names.
			if (!StringUtils.inArray(this.orderBy.toString().replace(" desc", "").split(","), colName, true))
				this.orderBy.append(this.orderBy.length() == 0 ? "" : ",").append(colName).append(direction);
		} catch (DefinitionException e1) {}

		return super.addOrderBy(obi);
	}

	@Override public boolean isFilterSupported(FilterNode filter) {
		// The filter argument is not inspected: Permissions never supports filtering, every other
		// entity follows pushable.
		return !StringUtils.equalsIgnoreCase(this.entityName, "Permissions")
				&& this.pushable;
	}

	private String buildFilter() {
		// For example, a Files filter name = 'x' with one mime type a becomes "mimeType='a' and
		// (name = 'x')".
		String q = this.combineMimeFilter(this.entityName, this.whereClause.toString());

		// An empty result is sent as null; setWhereClause ignores null, so whereClause keeps its
		// text.
		q = StringUtils.isEmpty(q) ? null : q;

		this.setWhereClause(q);

		return q;
	}

	private String buildFieldList() {
		// A single folder source whose entity type is unsupported asks for every field with "*".
		if (this.singleSource && !QueryParams.isSupportedType(this.entityName, this.commentMode)) return "*";

		StringBuilder sb = new StringBuilder();
		ArrayList<String> fields = new ArrayList<>();
		FieldTree fieldTree = new FieldTree();
		for (ColumnDefinition col : this.selectedColumns) {
			String colName = this.columnName(col);

			// Dotted names are merged into one tree so "owners.name" and "owners.email" render as
			// owners(...) with both leaves; the order of nested groups follows
			// StringUtils.getKeys.
			if (StringUtils.contains(colName, ".", true)) {
				fieldTree.addPath(colName);
			} else fields.add(colName);
		}

		String nested = fieldTree.render();

		String list = StringUtils.join(",", fields);
		if (!StringUtils.isEmpty(nested)) list += (StringUtils.isEmpty(list) ? ""
				: ",") + nested;

		boolean isFileEntity = FileEntities.isFileEntity(this.entityName);
		// Only non-Id selects wrap the list in the resource name and ask for paging fields; Id
		// lookups and writes send the bare list.
		boolean returnField = !this.idOnly && this.operation == OperationType.SELECT;

		// For Replies in COMMENTS mode the result reads "comments(id,replies(...)),nextPageToken";
		// the closing parenthesis for comments is added at the end.
		if (this.commentMode == CommentMode.COMMENTS) sb.append("comments(id,");

		if (returnField) sb.append(this.resourceKind(isFileEntity)).append("(");

		sb.append(list);

		// A file select reads e.g.
		// "files(id,mimeType,trashed,name),nextPageToken,incompleteSearch".
		if (returnField) sb.append(")").append(this.commentMode != CommentMode.NONE ? ")" : "").append(",nextPageToken")
				.append(isFileEntity ? ",incompleteSearch" : "");

		return sb.toString();
	}

	private String pageSizeParam() throws DefinitionException {
		int pageSize = this.computePageSize();
		return StringUtils.intToString(pageSize);
	}

	private int computePageSize() throws DefinitionException {
		// Id lookups and non-select operations send a page size of 0.
		if (this.idLookup || this.operation != OperationType.SELECT) return 0;

		boolean isPermissions = StringUtils.equalsIgnoreCase(this.entityName, "Permissions");
		boolean isFileEntity = FileEntities.isFileEntity(this.entityName);

		// A select request must be a PagedRequest, or this cast throws ClassCastException.
		int limit = ((PagedRequest)this.request).getLimit();
		int max = isFileEntity ? 1000 : 100;
		// The PageSize option defaults to the maximum when absent.
		int def = StringUtils.toInt(this.options.getProperty("PageSize"), max);

		if (isPermissions) return max;

		// When all filters went to the server, the row limit sets the page, e.g. a limit of 50 on
		// Files gives 50 and 5000 gives 1000.
		if (this.pushable && limit > 0) return Math.min(limit, max);

		// Otherwise the PageSize option is capped, e.g. 200 on a non-file entity gives 100; zero
		// or negative falls back to the maximum.
		return def > 0 ? Math.min(def, max) : max;
	}

	private ArrayList<QueryParameter> collectParameters() {
		// Only one branch applies per entity; the same shared list is returned.
		if (FileEntities.isFileEntity(this.entityName)) this.addCorpusParams();
		else if (StringUtils.equalsIgnoreCase(this.entityName, "Drives")) this.addInsertParams();
		else if (StringUtils.equalsIgnoreCase(this.entityName, "Permissions")) this.addPermissionParams();
		return this.parameters;
	}

	private void addCorpusParams() {
		boolean addParam = this.operation == OperationType.SELECT || this.operation == OperationType.UPDATE
				|| this.operation == OperationType.DELETE;

		// Inserts get no supportsAllDrives parameter.
		if (addParam) this.addParameter("supportsAllDrives",
				StringUtils.boolToString(this.useAllDrives).toLowerCase());

		if (this.operation == OperationType.SELECT) {
			// A DriveId filter forces corpora=drive with includeItemsFromAllDrives=true whatever
			// useAllDrives says; otherwise useAllDrives chooses allDrives or user.
			if (!StringUtils.isEmpty(this.driveId)) {
				this.addParameter("corpora", "drive");
				this.addParameter("includeItemsFromAllDrives", "true");
			} else {
				this.addParameter("corpora", this.useAllDrives ? "allDrives" : "user");
				this.addParameter("includeItemsFromAllDrives",
						StringUtils.boolToString(this.useAllDrives).toLowerCase());
			}
		}
	}

	private void addInsertParams() {
		// Each insert of a drive carries a fresh request id from generateId.
		if (this.operation == OperationType.INSERT) this.addParameter("requestId", this.generateId());
	}

	private void addPermissionParams() {
		if (this.operation == OperationType.SELECT) {
			this.addParameter("supportsAllDrives",
					StringUtils.boolToString(this.useAllDrives).toLowerCase());
			this.addParameter("includePermissionsForView", "published");
		} else if (this.columns.containsKey("role") && StringUtils.equalsIgnoreCase(
				this.columns.get("role").getValue(),
				"Owner")) this.addParameter("transferOwnership", "true");
	}

	private void checkIdFilter(FilterNode filter) {
		// Update and delete always address a single row by Id.
		if (this.operation == OperationType.UPDATE || this.operation == OperationType.DELETE) {
			this.idOnly = true;
			return;
		}
		boolean isNested = QueryParams.isNestedResource(this.entityName);
		int key = QueryParams.levelFor(this.entityName);

		// Nested entities with a lone comparison are never treated as Id lookups; other cases
		// count Id equalities and need at least as many as QueryParams.levelFor returns.
		if (!isNested || !(filter instanceof ComparisonFilter)) {
			this.idFilterCount = 0;
			this.idOnly = this.isIdOnlyFilter(filter, isNested) && this.idFilterCount >= key;
		} else this.idOnly = false;

		// For non-nested entities the Id equality becomes the required filter, so every other
		// comparison records an error; e.g. Id = 'a' and name = 'b' flags name = 'b' when the
		// level is 1.
		if (this.idOnly && !isNested) this.requireFilter(filter, "Id");
	}

	private boolean isIdOnlyFilter(FilterNode filter, boolean isNested) {
		if (filter instanceof CompositeFilter) {
			CompositeFilter cff = (CompositeFilter)filter;
			LogicalOperator op = ((CompositeFilter)filter).getOperator();
			// Any OR disqualifies the subtree.
			if (op == LogicalOperator.Or) return false;

			// Both sides are always walked, so idFilterCount counts matches on both even when one
			// side alone decides the result.
			boolean left = this.isIdOnlyFilter(cff.getLeft(), isNested);
			boolean right = this.isIdOnlyFilter(cff.getRight(), isNested);

			// Nested entities need both sides to be key or reference equalities; non-nested ones
			// need only one side to be an Id equality.
			boolean result = isNested ? left && right : left || right;

			return op == LogicalOperator.And && result;

		} else if ((filter instanceof ComparisonFilter)
				&& this.matchesEqualColumn((ComparisonFilter)filter, "Id", isNested)) {
			++this.idFilterCount;
			return true;
		}
		return false;
	}

	// True when the filter references a column that cannot be combined with OR.
	private boolean checkOrFilter(FilterNode filter) throws DefinitionException {
		if (filter instanceof ComparisonFilter) {

			ComparisonFilter cf = (ComparisonFilter)filter;

			// Only plain column references are checked; function calls and unknown columns never
			// block an OR.
			if (!(cf.getExpression() instanceof ColumnReference)) return false;

			String field = ((ColumnReference)cf.getExpression()).getColumnName();

			ColumnDefinition column = this.schema.findColumn(field, null);
			if (column == null) return false;

			boolean isPathParameter = StringUtils.toBoolean(column.getProperty("other:ispathparameter"), false)
					&& !StringUtils.equalsIgnoreCase(field, "Id");

			boolean isQuery = StringUtils.equalsIgnoreCase(field, "Query");
			boolean isParent = StringUtils.equalsIgnoreCase(field, "ParentIds");
			boolean isDrive = StringUtils.equalsIgnoreCase(field, "DriveId");
			boolean isAdmin = StringUtils.inArray(QueryParams.ADMIN_PARAMS, field, true);

			// Query and admin columns record an error message but do not by themselves make the OR
			// unpushable.
			if (isQuery || isAdmin) {
				String id = isQuery ? "Query" : field;
				this.error = ErrorFactory.create("The '{0}' column filter cannot be used with the OR logical operator.", id);
			}

			return isPathParameter || isDrive || isParent;

		}
		if (filter instanceof CompositeFilter) {
			CompositeFilter cff = (CompositeFilter)filter;

			return this.checkOrFilter(cff.getLeft()) || this.checkOrFilter(cff.getRight());
		}

		return false;
	}

	/**
	 * Adds a filter error for every comparison in the tree except the first equality on the named
	 * column.
	 */
	public void requireFilter(FilterNode cf, String field) {
		this.findColumnFilter(cf, field, false, true);
	}

	private boolean findColumnFilter(FilterNode filter, String field, boolean found, boolean raiseError) {
		// A comparison counts as found only when it is the first equality on the column; a second
		// equality, e.g. DriveId = 'd' and DriveId = 'e', records an error for the second when
		// raising errors.
		if (filter instanceof ComparisonFilter) if (!this.matchesEqualColumn((ComparisonFilter)filter, field, false) || found) {
			if (raiseError) this.errors.add(new FilterError(filter, ErrorType.Where));
		} else found = true;

		if (filter instanceof CompositeFilter) {
			CompositeFilter cff = (CompositeFilter)filter;

			found = this.findColumnFilter(cff.getLeft(), field, found, raiseError);
			// The right side's result is ORed with the left's so a match on either side is kept.
			found = this.findColumnFilter(cff.getRight(), field, found, raiseError) || found;
		}
		return found;
	}

	/**
	 * Matches only an equality whose left side is a column reference; a lookup failure yields
	 * false.
	 */
	private boolean matchesEqualColumn(ComparisonFilter filter, String field, boolean ignorePathParameter) {
		boolean isMatch = false;
		try {
			if ((filter.getOperator() == ComparisonOperator.EQUAL)
					&& (filter.getExpression() instanceof ColumnReference)) {
				String col = ((ColumnReference)filter.getExpression()).getColumnName();
				// In nested mode any key column or column with a reference matches, whatever the
				// field name.
				if (ignorePathParameter) {
					ColumnDefinition colDef = FilterUtils.findColumn(col, this.schema);
					isMatch = colDef.isKey() || !StringUtils
							.isEmpty(colDef.getReference());
				} else isMatch = StringUtils.equalsIgnoreCase(col, field);
			}
		} catch (DefinitionException e1) {}
		return isMatch;
	}

	/**
	 * Builds a column absent from the schema whose internal name equals its name, so columnName
	 * returns the name as given.
	 */
	private ColumnDefinition createColumn(String name) {
		Hashtable<String, Object> properties = new Hashtable<>();
		properties.put("other:internalname", name);

		return ColumnDefinition.withProperties(new ColumnDefinition(name, null), properties);
	}

	private String combineMimeFilter(String values, String mimeFilter) {
		// Here values is the entity name; an empty name returns the filter unchanged even when a
		// mime type was set.
		if (StringUtils.isEmpty(values)) return mimeFilter;
		StringBuilder sb = new StringBuilder();

		// Without an explicit mime type, the entity name is matched case-insensitively against
		// MimeTypes.names(); a name not listed adds no clause.
		if (this.mimeType == null) {
			String[] names;
			for (int count = (names = MimeTypes.names()).length, index = 0; index < count;) {
				String name = names[index];
				if (StringUtils.equalsIgnoreCase(values, name)) {
					sb.append(this.mimeTypeClause(MimeTypes.typesFor(name)));
					break;
				}
				index++;
			}
		} else sb.append(this.mimeTypeClause(MimeTypes.typesFor(this.mimeType)));

		if (!StringUtils.isEmpty(sb.toString())) return !StringUtils.isEmpty(mimeFilter)
				? sb + " and (" + mimeFilter + ")"
				: sb.toString();

		return mimeFilter;
	}

	private String mimeTypeClause(String[] types) {
		if (types == null || types.length == 0) return "";

		// One type gives "mimeType='a'", two give "(mimeType='a' or mimeType='b')", none gives an
		// empty string.
		if (types.length == 1) return "mimeType='" + types[0] + "'";
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		for (int i = 0; i < types.length; ++i) {
			sb.append("mimeType").append("='").append(types[i]).append("'");
			if (i < types.length - 1) sb.append(" or ");
		}
		sb.append(")");
		return sb.toString();
	}

	private void convertValue(FilterValue left, FilterValue right) throws DefinitionException {
		// Query values are raw Drive query text and are left as written.
		if (StringUtils.equalsIgnoreCase(left.getValue(), "Query")) return;

		switch (left.column.getDataType()) {
			// Booleans are lowercased and unquoted, e.g. True becomes true.
			case Types.BOOLEAN: right.setValue(right.getValue().toLowerCase());
				break;

			case Types.TIMESTAMP:
				// Timestamps are parsed and re-rendered in FileEntities.VALUE_FORMAT inside
				// quotes; an unparseable value fails in DateTimeValue.parse.
				DateTimeValue time = DateTimeValue.parse(right.getValue(), false, true);
				right.setValue("'" + time.format(FileEntities.VALUE_FORMAT) + "'");
				break;

			default: right.setValue("'" + right.getValue() + "'");
		}
	}

	private void appendPredicate(StringBuilder currGroup, String operator, FilterValue left, FilterValue right)
			throws DefinitionException {
		String colName = this.columnName(left.column);

		// A Query filter contributes its value verbatim, without column or operator.
		if (StringUtils.equalsIgnoreCase(colName, "Query")) {
			currGroup.append(right.getValue());
			return;
		}

		// Without a value list, a single predicate such as name = 'x' is written; with one, an OR
		// group replaces it.
		if (right.getValues() == null || right.getValues().size() <= 0) {

			// Columns with modifyEqualSyntax turn col = v into v in col, as in 'id' in parents.
			if (this.isModifyEqual(left, operator)) currGroup.append(right.getValue()).append(" in ").append(colName);

			else currGroup.append(colName).append(" ").append(operator).append(" ").append(right.getValue());

		} else currGroup.append(this.buildInList(colName, right));
	}

	/**
	 * Quotes each list value itself, e.g. values a and b give "(name = 'a' or name = 'b')"; the
	 * comparison operator is ignored.
	 */
	private String buildInList(String colName, FilterValue right) {
		List<String> inValues = right.getValues();
		StringBuilder sb = new StringBuilder("(");

		for (int i = 0; i < inValues.size(); i++) {
			if (i > 0) sb.append(" or ");

			sb.append(colName).append(" = '").append(inValues.get(i))
					.append("'");
		}
		sb.append(")");

		return sb.toString();
	}

	private String resourceKind(boolean isFileResource) {
		String entity;
		// All file entities share the files selector; other entities use their lowercased name.
		if (isFileResource) entity = StringUtils.toLowerCase("Files");
		else entity = StringUtils.toLowerCase(this.entityName);

		return entity;
	}

	private String columnName(ColumnDefinition column) {
		// The internalname property wins; the display name is used only when it is absent.
		return StringUtils.coalesce(column.getProperty("other:internalname"),
				column.getName());
	}

	private void escapeQuotes(FilterValue right) {
		// Single quotes become backslash-escaped, e.g. O'Brien becomes O\'Brien; list values are
		// changed in place.
		right.value = StringUtils.replace(right.value, "'", "\\'");

		List<String> values = right.getValues();

		if (values != null) for (int i = 0; i < values.size(); ++i) {
			String v = StringUtils.replace(values.get(i), "'", "\\'");
			values.set(i, v);
		}
	}

	private CommentMode chooseCommentMode() {
		// Only plain selects can use COMMENTS mode.
		if (this.operation != OperationType.SELECT || this.idOnly) return CommentMode.NONE;

		String field = "";

		CommentMode mode = CommentMode.NONE;

		// Replies are listed through their parent comments unless a CommentId parameter already
		// addresses one comment, in which case NONE is returned.
		if (StringUtils.equalsIgnoreCase(this.entityName, "Replies")) {
			field = "CommentId";
			mode = CommentMode.COMMENTS;
		}
		for (QueryParameter x : this.parameters) if (StringUtils.equalsIgnoreCase(x.name, field)) return CommentMode.NONE;

		return mode;
	}

	private boolean isSelectable(ColumnDefinition column) throws DefinitionException {
		String colName = this.columnName(column);
		// Id and the file mimeType are excluded because prepareColumns always adds them itself.
		boolean excludeMimeType = FileEntities.isFileEntity(this.entityName)
				&& StringUtils.equalsIgnoreCase(colName, "mimeType");

		return !StringUtils.isEmpty(colName)
				&& !StringUtils.toBoolean(column.getProperty("other:excludeProjection"), false)
				&& !StringUtils.toBoolean(column.getProperty("IsPseudoColumn"), false)
				&& !StringUtils.toBoolean(column.getProperty("other:mirror"), false)
				&& !StringUtils.equalsIgnoreCase(colName, "Id")
				&& !excludeMimeType;
	}

	private boolean hasValues(FilterValue right) {
		// A list counts only when it holds at least one value.
		return right.value != null || right.getValues() != null && right.getValues().size() > 0;
	}

	private boolean isModifyEqual(FilterValue left, String operator) throws DefinitionException {
		boolean isModifyEqual = StringUtils.toBoolean(left.getColumn().getProperty("other:modifyEqualSyntax"), false);

		// Only the = operator is rewritten; other operators on such a column keep the usual
		// syntax.
		return isModifyEqual && StringUtils.equalsIgnoreCase(operator, "=");
	}

	private boolean checkFieldValue(ColumnValue cv) throws DefinitionException {
		if (StringUtils.equalsIgnoreCase(this.entityName, "Permissions"))
			return StringUtils.equalsIgnoreCase(cv.getName(), "Role") || StringUtils.equalsIgnoreCase(cv.getName(), "Type");

		if (StringUtils.equalsIgnoreCase(this.entityName, "Replies") && StringUtils.equalsIgnoreCase(cv.getName(), "Action")) {
			String[] valid = new String[] { "resolve", "reopen" };
			if (!StringUtils.inArray(valid, cv.getValue(), true))
				throw ErrorFactory.create("Invalid value for Action. Allowed values are 'Resolve' or 'Reopen'.");
			return true;
		}

		return false;
	}

	private boolean isBlank(StringBuilder sb) {
		// Spaces and parentheses are ignored, so "( () )" is blank while "(a)" is not.
		if (sb == null || sb.length() == 0) return true;
		String substring = StringUtils.replace(
				StringUtils.replace(sb.toString().trim(), "(", ""), ")", "")
				.trim();
		return StringUtils.isEmpty(substring);
	}

	private boolean isRepliesCommentId(String col) {
		return StringUtils.equalsIgnoreCase(this.entityName, "Replies") && StringUtils.equalsIgnoreCase(col, "CommentId");
	}

	// Test runs use a fixed request id so that the generated request is reproducible.
	private String generateId() {
		String guid = StringUtils.newGuid();

		if (this.options.getBoolean("__IsTest", false)) guid = "aaaaaaaa-aaaa-aaaa-aaaa-aaaaaaaaaaaa";

		return guid;
	}

	private void addParameter(String name, String value) {
		// Appends without checking for an existing name.
		this.parameters.add(new QueryParameter(name, value));
	}

	public void setUseAllDrives(boolean uad) {
		this.useAllDrives = uad;
	}

	public void setPageToken(String pageToken) {
		this.pageToken = pageToken;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setWhereClause(String query) {
		// Null or empty text leaves the current clause unchanged.
		if (!StringUtils.isEmpty(query)) this.whereClause = new StringBuilder(query);
	}

	/**
	 * Returns the live list; callers see later additions.
	 */
	List<QueryParameter> getParameters() {
		return this.parameters;
	}

	public boolean getIdLookup() {
		return this.idLookup;
	}

	public ConnectionInfo getSchema() {
		return this.schema;
	}

	public DefinitionException getError() {
		return this.error;
	}

	/**
	 * COMMENTS wraps the replies selector inside a comments selector; NONE leaves the selector
	 * unwrapped.
	 */
	public enum CommentMode {
		COMMENTS, NONE;
	}

	// Collects dotted field paths and renders them in nested selector form, e.g. a(b,c).
	static class FieldTree {
		/**
		 * Children keyed by path segment; paths sharing a prefix share a node.
		 */
		private final HashMap<String, FieldTree> children = new HashMap<>();

		void addPath(String colName) {
			String[] pieces = StringUtils.split(colName, ".");

			this.insertPath(pieces, 0);
		}

		private void insertPath(String[] names, int idx) {
			// A path is inserted one segment per level, creating nodes that do not yet exist.
			if (idx >= names.length) return;

			String name = names[idx];
			FieldTree node = this.children.get(name);
			if (node == null) {
				node = new FieldTree();
				this.children.put(name, node);
			}
			node.insertPath(names, idx + 1);
		}

		/**
		 * Leaves render as their bare name and inner nodes as name(children), e.g. owners.name and
		 * owners.email give owners(name,email) in key order.
		 */
		String render() {
			StringBuilder sb = new StringBuilder();
			String[] keys = StringUtils.getKeys(this.children);
			boolean first = true;
			for (String k : keys) {
				if (!first) sb.append(",");
				first = false;
				sb.append(k);
				String sub = (this.children.get(k)).render();
				if (!StringUtils.isEmpty(sub)) sb.append("(").append(sub).append(")");

			}
			return sb.toString();
		}
	}
}
