/*
 * Turns the nested objects of each activity in a JSON document into five label columns. onOpenTag
 * lets the superclass handle the tag first and returns early unless active is set. It then matches
 * the end of currentPath against fixed suffixes to set primaryAction, actorType, userType,
 * targetType and itemType. On a closing brace, onCloseTag writes the matching fields to row when a
 * primaryActionDetail, actors or targets object closes, and clears all five when the path is
 * exactly /json/activities. The fields are shared state between the two callbacks and stay set
 * across tags until that reset.
 */
package GarmeVik;

class ActivityJsonHandler extends JsonPathHandler
{
    public ActivityJsonHandler(RawXmlNode parser) throws DefinitionException
    {
        super(parser);
    }

    /**
     * Holds the label of the last primaryActionDetail child seen; it stays null if none has opened
     * since the last reset, and that null is what addValue then receives.
     */
    private String primaryAction;
    private String actorType;
    /**
     * Set independently of actorType: a path ending /actors/user/knownUser matches the
     * /user/knownUser suffix here, while the earlier open of /actors/user already set actorType to
     * USER.
     */
    private String userType;
    /**
     * Written together with itemType when the targets object closes.
     */
    private String targetType;
    private String itemType;

    @Override
    public void onOpenTag(String node) 
    {
        // The superclass handles the tag before anything here reads active or currentPath.
        super.onOpenTag(node);

        if (!active) 
        {
            return;
        }

        String pathActivity = currentPath.toString();
        
        // Each group of checks is its own else-if chain, so one tag sets at most one value per
        // group; a tag matching no suffix leaves every field as it was.
        if (StringUtils.endsWith(pathActivity, "/primaryActionDetail/create", true)) 
        {
            primaryAction = "CREATE";
        } 
        else if (StringUtils.endsWith(pathActivity, "/primaryActionDetail/edit", true)) 
        {
            primaryAction = "EDIT";
        } 
        else if (StringUtils.endsWith(pathActivity, "/primaryActionDetail/move", true)) 
        {
            primaryAction = "MOVE";
        } 
        else if (StringUtils.endsWith(pathActivity, "/primaryActionDetail/rename", true)) 
        {
            primaryAction = "RENAME";
        } 
        else if (StringUtils.endsWith(pathActivity, "/primaryActionDetail/delete", true)) 
        {
            primaryAction = "DELETE";
        } 
        else if (StringUtils.endsWith(pathActivity, "/primaryActionDetail/restore", true)) 
        {
            primaryAction = "RESTORE";
        } 
        else if (StringUtils.endsWith(pathActivity, "/primaryActionDetail/permissionChange", true)) 
        {
            primaryAction = "PERMISSION_CHANGE";
        } 
        else if (StringUtils.endsWith(pathActivity, "/primaryActionDetail/comment", true)) 
        {
            primaryAction = "COMMENT";
        } 
        else if (StringUtils.endsWith(pathActivity, "/primaryActionDetail/dlpChange", true)) 
        {
            primaryAction = "DATA_LEAK_PREVENTION_CHANGE";
        } 
        else if (StringUtils.endsWith(pathActivity, "/primaryActionDetail/reference", true)) 
        {
            primaryAction = "APPLICATION_REFERENCE";
        } 
        else if (StringUtils.endsWith(pathActivity, "/primaryActionDetail/settingsChange", true)) 
        {
            primaryAction = "SETTINGS_CHANGE";
        } 
        else if (StringUtils.endsWith(pathActivity, "/primaryActionDetail/appliedLabelChange", true))
        {
            primaryAction = "LABEL_CHANGE";
        }

        if (StringUtils.endsWith(pathActivity, "/actors/impersonation", true)) 
        {
            actorType = "IMPERSONATED_USER";
        } 
        else if (StringUtils.endsWith(pathActivity, "/actors/user", true)) 
        {
            actorType = "USER";
        } 
        else if (StringUtils.endsWith(pathActivity, "/actors/administrator", true)) 
        {
            actorType = "ADMINISTRATOR";
        } 
        else if (StringUtils.endsWith(pathActivity, "/actors/anonymous", true)) 
        {
            actorType = "ANONYMOUS";
        } 
        else if (StringUtils.endsWith(pathActivity, "/actors/system", true)) 
        {
            actorType = "SYSTEM_EVENT";
        }

        if (StringUtils.endsWith(pathActivity, "/user/knownUser", true)) 
        {
            userType = "KNOWN_USER";
        } 
        else if (StringUtils.endsWith(pathActivity, "/user/deletedUser", true)) 
        {
            userType = "DELETED_USER";
        } 
        else if (StringUtils.endsWith(pathActivity, "/user/unknownUser", true)) 
        {
            userType = "UNKNOWN_USER";
        }

        // A path ending /targets/driveItem gives DRIVE_ITEM and one ending /targets/drive/root
        // gives DRIVE, since the two suffixes differ.
        if (StringUtils.endsWith(pathActivity, "/driveItem", true)) 
        {
            targetType = "DRIVE_ITEM";
        } 
        else if (StringUtils.endsWith(pathActivity, "/drive/root", true)) 
        {
            targetType = "DRIVE";
        } 
        else if (StringUtils.endsWith(pathActivity, "/fileComment/parent", true)) 
        {
            targetType = "FILE_COMMENT";
        }

        // Only these two suffixes set itemType; for any other item it keeps its earlier value, or
        // null after a reset.
        if (StringUtils.endsWith(pathActivity, "/driveFile", true))
        {
            itemType = "FILE";
        }
        else if (StringUtils.endsWith(pathActivity, "/driveFolder", true))
        {
            itemType = "FOLDER";
        }
    }

    @Override
    public void onCloseTag(String node) 
    {
        // Only a closing brace, the end of an object, leads to output; every other close token
        // goes straight to the superclass.
        if (StringUtils.isEqual(node, "}")) 
        {
            try 
            {
                // The path is read before super.onCloseTag runs, so closing the actors object
                // still sees a path ending /actors. Example: with actorType USER and userType
                // KNOWN_USER set earlier, that close adds both to row.
                String pathActivity = currentPath.toString();
                if (StringUtils.endsWith(pathActivity, "/primaryActionDetail", true))
                { 
                    row.addValue("/json/activities/primaryActionType", "primaryActionType", primaryAction);
                } 
                else if (StringUtils.endsWith(pathActivity, "/actors", true))
                { 
                    row.addValue("/json/activities/actorType", "actorType", actorType);
                    row.addValue("/json/activities/userType", "userType", userType);
                } 
                else if (StringUtils.endsWith(pathActivity, "/targets", true))
                { 
                    row.addValue("/json/activities/targetType", "targetType", targetType);
                    row.addValue("/json/activities/itemType", "itemType", itemType);
                } 
                else if (StringUtils.isEqual(pathActivity, "/json/activities")) 
                {
                    // a new activity starts: forget the values of the previous one
                    primaryAction = null;
                    actorType = null;
                    userType = null;
                    targetType = null;
                    itemType = null;
                }
            } 
            catch (DefinitionException e) 
            {
                // A failure from addValue is kept in pendingError instead of thrown, so the
                // superclass close below still runs.
                pendingError = e;
            }
        }
        super.onCloseTag(node);
    }
}
