package GarmeVik;

/**
 * The handler of an activity query's answer: each element of /json/activities is a row. Its
 * columns are read from the activity's paths below, its types (PrimaryActionType, ActorType,
 * UserType, TargetType, ItemType) by ActivityJsonHandler; ParentFolderId is the folder asked for.
 */
public class ActivityResponse {
  /** Each column and the path, in the flattened activity, that it is read from. */
  private static final String[][] PATHS = {
      {"ItemId", "targets.0.driveItem.name"}, {"ItemName", "targets.0.driveItem.title"},
      {"ItemMimeType", "targets.0.driveItem.mimeType"}, {"ItemOwner", "targets.0.driveItem.owner.user.knownUser.personName"},
      {"ItemFolderType", "targets.0.driveItem.driveFolder.type"}, {"DriveId", "targets.0.drive.name"},
      {"DriveName", "targets.0.drive.title"}, {"CommentId", "targets.0.fileComment.legacyCommentId"},
      {"DiscussionId", "targets.0.fileComment.legacyDiscussionId"}, {"DiscussionLink", "targets.0.fileComment.linkToDiscussion"},
      {"Actions", "actions"}, {"Username", "actors.0.user.knownUser.personName"},
      {"IsAuthenticatedUser", "actors.0.user.knownUser.isCurrentUser"}, {"SystemEventType", "actors.0.system.type"},
      {"OccurredAt", "timestamp"}, {"StartedAt", "timeRange.startTime"}, {"EndedAt", "timeRange.endTime"}};
  public final ResponseHandler responseHandler;
  private final String parentFolderId;

  public ActivityResponse(RowWriter row, ConnectionInfo schema, ApiRequest statement) {
    // Read once from the WHERE, so every row of the answer gets the same ParentFolderId, which is
    // null when the WHERE has no equality on it.
    parentFolderId = givenValue(statement.getFilter(), "ParentFolderId");
    responseHandler = new ResponseHandler(row, this::process, "/json/activities");
  }

  private void process(RowWriter current) throws DefinitionException {
    RowData activity = current.currentRow();
    for (String[] column : PATHS) {
      // Items and drives are named "items/ID" and "drives/ID"; the columns hold the ids.
      String value = activity.get(column[1]);
      // Only a leading prefix is removed, so "drives/0A1" gives "0A1" and values without the
      // prefix pass unchanged.
      current.setValue(column[0], value == null ? null : value.replaceFirst("^(items|drives)/", ""));
    }
    current.setValue("ParentFolderId", parentFolderId);
    // Runs after the path columns are set and before the commit, so the committed row holds the
    // types this handler sets.
    new ActivityJsonHandler(new RawXmlNode("/json/activities", responseHandler.element)).parse(current);
    current.commitRow();
  }

  /** The value an equality of the WHERE's AND tree gives a column, or null. */
  static String givenValue(FilterNode filter, String column) {
    // Only AND branches are searched, because an equality under OR or NOT doesn't fix the column's
    // value. When both sides give one, the left side wins.
    if (filter instanceof CompositeFilter && ((CompositeFilter) filter).getOperator() == LogicalOperator.And) {
      String left = givenValue(((CompositeFilter) filter).getLeft(), column);
      return left != null ? left : givenValue(((CompositeFilter) filter).getRight(), column);
    }
    // Only Column = literal matches, but the reader already stores 'x' = Col as Col = 'x', so
    // either order written in SQL is found.
    if (filter instanceof ComparisonFilter && ((ComparisonFilter) filter).getOperator() == ComparisonOperator.EQUAL
        && ((ComparisonFilter) filter).getExpression() instanceof ColumnReference && ((ComparisonFilter) filter).getValue() instanceof ValueLiteral
        && ((ColumnReference) ((ComparisonFilter) filter).getExpression()).getColumnName().equalsIgnoreCase(column)) {
      return ((ValueLiteral) ((ComparisonFilter) filter).getValue()).getValue();
    }
    return null;
  }
}
