/*
 * Turns SQL criteria on an activities view into a compact JSON request body. Each accepted
 * addCondition call on the ActionType or Time columns appends one term to a shared filter string.
 * buildRequestJson then writes that string, the page token and exactly one of ItemId or
 * ParentFolderId into the body, so conditions must be added before the body is built. Nothing in
 * the class resets the filter or the once-only counters.
 */
package GarmeVik;

import java.util.HashSet;
import java.util.Hashtable;

public
class ActivitiesFilterBuilder extends BaseQuery
{
  /**
   * Maps upper-cased action names to the names sent in the filter; a name with no entry is sent as
   * given once upper-cased.
   */
  private static final Hashtable<String, String> actionNameAliases = new Hashtable<String, String>();

  static
  {
    actionNameAliases.put("DATA_LEAK_PREVENTION_CHANGE",  "DLP_CHANGE");
    actionNameAliases.put("APPLICATION_REFERENCE",        "REFERENCE");
    actionNameAliases.put("LABEL_CHANGE",                 "APPLIED_LABEL_CHANGE");
  }

  /**
   * When true, ActionType and Time conditions are reported as handled even if the base class
   * rejects them, and nothing is added to the filter.
   */
  private final boolean lenient;
  /**
   * Counts ActionType and Time terms so that a second term of either kind raises an error.
   */
  private int actionTypeCount = 0;
  private int timeCount = 0;

  private String pageToken;
  /**
   * Space-separated filter terms, one per accepted ActionType or Time condition.
   */
  private final StringBuilder filter = new StringBuilder();

  public
  ActivitiesFilterBuilder(ApiRequest p_request, ConnectionInfo p_connInfo, boolean lenient)
  {
    super(p_request, p_connInfo);
    this.lenient = lenient;
  }

  public String buildRequestJson() throws DefinitionException
  {
    JsonRequestBuilder body = new JsonRequestBuilder();
    body.setFormatted(false);
    body.set("/json/consolidationStrategy/none", "{}", JsonOperation.OBJECT);

    // A null or empty page token leaves the field out of the body.
    if(!StringUtils.isEmpty(pageToken)) {
      body.set("/json/pageToken", pageToken, JsonOperation.STRING);
    }

    ColumnValue itemIdCol = columns.get(StringUtils.toKey("ItemId"));
    ColumnValue parentFolderIdCol = columns.get(StringUtils.toKey("ParentFolderId"));

    // Exactly one of the two columns must be present; neither or both raises error 393218.
    if ((itemIdCol == null && parentFolderIdCol == null) || (itemIdCol != null && parentFolderIdCol != null)) {
      throw ErrorFactory.wrap(ErrorFactory.builder("Either the 'ItemId' column or the 'ParentFolderId' column (not both at the same time) " +
                     "must be specified in the criteria to read data from the 'Activities' view. Refer to our " +
                     "documentation for examples and more details.")
              .withSource(SqlDialect.SQL).withCode(393218)
              .build());
    }

    // The API names an item "items/ID".
    if (itemIdCol != null) {
      // The negative lookahead adds the prefix only when it is missing: "abc" becomes "items/abc",
      // while "items/abc" is left unchanged.
      body.set("/json/itemName", itemIdCol.getValue().replaceFirst("^(?!items/)", "items/"), JsonOperation.STRING);
    } else {
      body.set("/json/ancestorName", parentFolderIdCol.getValue().replaceFirst("^(?!items/)", "items/"), JsonOperation.STRING);
    }

    if (filter.length() > 0) {
      body.set("/json/filter", filter.toString(), JsonOperation.STRING);
    }

    return body.toString();
  }

  @Override
  public boolean addCondition(ComparisonOperator operator, FilterValue field, FilterValue value, boolean forward) throws DefinitionException {
    // The base class handles the condition first; its result is what gets returned for every
    // column other than ActionType and Time.
    boolean result = super.addCondition(operator, field, value, forward);

    String fieldName = field.column.getName();

    if (StringUtils.inArray(new String[]{ "ActionType", "Time" }, fieldName, true)) {
      if (lenient) {
        result = true;
      } else if (!result) {
        throw ErrorFactory.create("An unsupported operator was used for the 'ActionType' or 'Time' pseudo-columns. " +
                      "Refer to our documentation for examples and more details.");
      } else {
        if (filter.length() > 0) {
          filter.append(" ");
        }

        if (StringUtils.equalsIgnoreCase(fieldName, "ActionType")) {
          if (++actionTypeCount > 1) {
            throw ErrorFactory.create("The '{0}' pseudo-column can be specified only " +
                          "once in the criteria. Refer to our documentation for " +
                          "examples and more details.",
                    "ActionType");
          }

          // A leading '-' negates the whole term for NOT_EQUAL and NOT_IN.
          if (operator == ComparisonOperator.NOT_EQUAL || operator == ComparisonOperator.NOT_IN) {
            filter.append("-");
          }

          filter.append("detail.action_detail_case:(");

          // Duplicates are dropped after alias mapping, so IN ('label_change',
          // 'APPLIED_LABEL_CHANGE') yields a single value.
          HashSet<String> uniqueValues = new HashSet<String>();
          if (operator == ComparisonOperator.IN || operator == ComparisonOperator.NOT_IN) {
            for (String v : value.getValues()) {
              v = toActionName(v);
              if (!uniqueValues.contains(v)) {
                filter.append(v).append(" ");
                uniqueValues.add(v);
              }
            }
          } else {
            filter.append(toActionName(value.getValue())).append(" ");
          }
          // Removes the trailing space, so IN ('edit', 'move') becomes
          // detail.action_detail_case:(EDIT MOVE).
          filter.deleteCharAt(filter.length() - 1);
          filter.append(")");
        } else {
          if (++timeCount > 1) {
            throw ErrorFactory.create("The '{0}' pseudo-column can be specified only " +
                    "once in the criteria. Refer to our documentation for " +
                    "examples and more details.",
                    "Time");
          }
          String operatorString;
          // BIGGER, BIGGER_EQUAL and SMALLER map to their symbols; any other operator falls
          // through to '<='.
          if (operator == ComparisonOperator.BIGGER) {
            operatorString = ">";
          } else if (operator == ComparisonOperator.BIGGER_EQUAL) {
            operatorString = ">=";
          } else if (operator == ComparisonOperator.SMALLER) {
            operatorString = "<";
          } else {
            operatorString = "<=";
          }

          // The number from getTime() on the parsed value is appended, so BIGGER_EQUAL with a
          // value whose getTime() is 1000 gives "time >= 1000".
          long milliseconds = DateTimeValue.parse(value.getValue()).getTime();
          filter.append("time ").append(operatorString).append(" ").append(milliseconds);
        }
      }
    }

    return result;
  }

  /**
   * Upper-cases first, so "label_change" maps to APPLIED_LABEL_CHANGE, while "edit", having no
   * alias, becomes EDIT.
   */
  private static String toActionName(String name) {
    name = StringUtils.toUpperCase(name);
    return StringUtils.coalesce(actionNameAliases.get(name), name);
  }

  public void setPageToken(String pageToken) {
    this.pageToken = pageToken;
  }
}
