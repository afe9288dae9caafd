package GarmeVik;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Helpers for building drive requests, element maps and column checks.
 *
 *
 *
 */
public class QueryParams {

  /**
   * Option names for administrative access and for including deleted items.
   */
  public static final String[] ADMIN_PARAMS  = { "DomainAdminAccess", "IncludeDeleted" };

  private static final String[] REPLY_PARAMS = { "Replies", "Comments" };
  private static final String[] ID_PARAMS    = { "Id", "CommentId" };

  /**
   * Build a request based on the query options and the table's schema.
   */
  public static DriveQueryBuilder buildRequest(QueryOptions options, QueryContext context, ResultContext result) throws DefinitionException {
    // The connection info is looked up by the statement's table name; the request continues from
    // the page the result context is at.
    ConnectionInfo schema = FilterUtils.connectionInfo(result.getSettings(), context.getStatement().getTableName());

    DriveQueryBuilder builder = new DriveQueryBuilder(context.getStatement(), schema, options);
    builder.setPageToken(result.getPageToken());
    builder.setMimeType(context.getMimeType());
    // All drives are searched only when the SupportsAllDrives option is set; it defaults to false.
    builder.setUseAllDrives(options.getBoolean("SupportsAllDrives", false));

    return builder;
  }

  /** The request of a stored procedure's call that takes its parameters only. */
  public static DriveRequest create(CommandRequest call, java.util.List<QueryParameter> parameters) {
    String procedure = call.getProcedure();
    return new DriveRequest(call.getOptions(), DriveRequestFactory.procedureMethod(procedure), DriveRequestFactory.procedureUrl(procedure, parameters));
  }

  /**
   * Build an element map to have the stax parser extract the attributes into
   * table rows for the case the resource is nested within the parent family.
   */
  public static void applyElementMap(Operation operation, String resourceName, DriveQueryBuilder builder) throws DefinitionException {
    ArrayList<String> rootPaths = new ArrayList<String>();
    Hashtable<String, String> elementMap = new Hashtable<String, String>();

    String relativeXpath = operation.getProperty("other:repeatelementxpath");

    if (!StringUtils.isEmpty(relativeXpath)) {
      // A comma-separated value gives several repeat-element roots; a single value gives one root.
      if (StringUtils.contains(relativeXpath, ",", true))
        rootPaths = StringUtils.toList(StringUtils.split(relativeXpath, ","));
      else
        rootPaths.add(relativeXpath);
    }

    // The list is stored even when empty, so later readers always find a relativeXPath property.
    operation.setProperty("relativeXPath", rootPaths);

    if (StringUtils.equalsIgnoreCase(resourceName, "Permissions")) {
      // to include resourceid
      elementMap.put("/json/files/id", "ResourceId");
    } else if (StringUtils.equalsIgnoreCase(resourceName, "Replies")) {
      // to include the comment id
      elementMap.put("/json/comments/id", "CommentId");
    }

    for (ColumnDefinition col : builder.getConnectionInfo().getColumns()) {
      boolean isAggregate = StringUtils.toBoolean(col.getProperty("other:aggregate"), false);
      if (!isAggregate)
        continue;

      // A dotted internal name becomes a path, for example a.b becomes a/b.
      String xpath = StringUtils.replace(col.getProperty("other:internalname"), ".", "/");

      // Root resources map under /json; nested resources map the path once under each
      // repeat-element root, so no roots means no aggregate mappings.
      if (builder.isRootResource()) {
        // Target column names are lowercased.
        elementMap.put("/json/" + xpath, col.getName().toLowerCase());
      } else {
        Iterator<String> it = rootPaths.iterator();
        while (it.hasNext())
          elementMap.put(it.next() + "/" + xpath, col.getName().toLowerCase());
      }
    }

    operation.setProperty("elementMap", elementMap);
  }

  /**
   * Return true if the specified resource is a nested resource.
   *
   */
  public static boolean isNestedResource(String resourceName) {
    String[] rnames = { "Permissions", "Replies", "Comments", "Revisions" };

    if (StringUtils.inArray(rnames, resourceName, true))
      return true;

    return false;
  }

  /**
   * Return the level the supplied resource is located in the resource
   * heirarchy.
   *
   */
  public static int levelFor(String resourceName) {
    // Replies sit at level 3, the other nested resources at 2, and everything else at 1.
    if (StringUtils.equalsIgnoreCase(resourceName, "Replies"))
      return 3;
    else if (isNestedResource(resourceName))
      return 2;

    return 1;
  }

  /**
   * Returns true if the specified table is a supported type.
   *
   */
  public static boolean isSupportedType(String tableName, DriveQueryBuilder.CommentMode commentMode) {
    String[] tnames = { "docs", "photos", "sheets", "videos", "permissions" };
    if (StringUtils.inArray(tnames, tableName, true))
      return true;
    else if (StringUtils.equalsIgnoreCase(tableName, "replies") && commentMode == DriveQueryBuilder.CommentMode.COMMENTS)
      return true;

    return false;
  }

  /**
   * Returns true if the specified resource is a comment list.
   *
   */
  public static boolean isCommentList(String resourceName) {
    return StringUtils.inArray(REPLY_PARAMS, resourceName, true);
  }

  /**
   * Returns true if the specified field is the ID field.
   *
   */
  public static boolean isIdField(String resourceName, String fieldName) {
    // ID fields are recognized only on comment-list resources (Replies, Comments).
    if (!isCommentList(resourceName))
      return false;

    return StringUtils.inArray(ID_PARAMS, fieldName, true);
  }

  /**
   * Process the none writable columns for the inserted/updated columns.
   *
   */
  public static void validateWritable(OperationType op, Hashtable columns) throws DefinitionException {
    ArrayList<String> invalidCols = new ArrayList<String>();
    String updatable = null;

    if (op == OperationType.UPDATE)
      updatable = "other:IsUpdateable";
    else if (op == OperationType.INSERT)
      updatable = "other:IsInsertable";

    if (updatable != null) {
      // Path-parameter columns are removed from the table while it is enumerated by keys, so they
      // are never sent as written values.
      Enumeration iter = columns.keys();
      while (iter.hasMoreElements()) {
        String colName = (String) iter.nextElement();
        ColumnValue colValue = (ColumnValue) columns.get(colName);
        String isPathParameter = colValue.getColumn().getProperty("other:ispathparameter");
        if (StringUtils.toBoolean(isPathParameter, false)) {
          columns.remove(colName);
          continue;
        }

        String isWritable = colValue.getColumn().getProperty(updatable);
        // A column missing the property counts as writable; only an explicit false rejects it.
        if (!StringUtils.toBoolean(isWritable, true))
          invalidCols.add(colValue.getName());
      }
      if (invalidCols.size() > 0) {
        String action = op == OperationType.UPDATE ? "updated" : "inserted";
        String invalid = StringUtils.join(invalidCols);
        // All rejected columns are reported together in one error rather than one at a time.
        throw ErrorFactory.create("The following column(s) cannot be {0}: {1}", action, invalid);
      }
    }
  }

  /**
   * Only file tables have standard fields, and the name comparison is case-sensitive.
   */
  public static boolean isStandardField(String tableName, String columnName) {
    if (FileEntities.isFileEntity(tableName)) {
      return StringUtils.inArray(new String[] { "createdTime",
          "modifiedTime", "name", "starred" }, columnName, false);
    }
    return false;
  }

  /**
   * Returns the columns flagged other:isArrayField, in column order, and an empty Vector if there
   * are none.
   */
  public static Vector<ColumnDefinition> arrayFields(ConnectionInfo schema) throws DefinitionException {
    Vector<ColumnDefinition> arrayFields = new Vector<ColumnDefinition>();
    for (ColumnDefinition column : schema.getColumns()) {
      boolean isArrayField = StringUtils.toBoolean(column.getProperty("other:isArrayField"), false);
      if (isArrayField) {
        arrayFields.add(column);
      }
    }
    return arrayFields;
  }

}
