/*
 * Runs each one-request Drive procedure named in its switch cases, choosing by the procedure name
 * in lower case. buildParams adds the URL parameters and, for DeleteResource, picks the HTTP
 * method. buildBody writes the JSON body, and handleResult reports the response. Some cases first
 * read the file with a separate GET through file(). buildBody reads the method that buildParams
 * chose, so buildParams has to run first for the same request.
 */
package GarmeVik;

/**
 * The stored procedures that make one request of a file, a drive or a document: CreateFolder,
 * CreateShortcut, DeleteResource, LockFile, UnlockFile, MoveResource, MoveToTrash,
 * RestoreFromTrash, SetDriveVisibility and GetDocumentContent.
 */
public class DriveFileCommand extends BaseCommand {
  /**
   * Set only by the DeleteResource case of buildParams and null until then; buildBody's trash step
   * depends on it.
   */
  private String method;

  /** A file's fields, read before a request that depends on them. */
  private JsonResponse file(String id, String fields) throws DefinitionException {
    // A GET of files/{id} that asks only for the named fields; the id is URL-encoded but the field
    // list is not. It is sent before, and apart from, the procedure's own request.
    HttpRequest read = FileEntities.create(context, DriveRequestFactory.BASE + "files/" + StringUtils.urlEncode(id)
        + "?supportsAllDrives=true&fields=" + fields);
    read.send("GET");
    return new JsonResponse(read.responseBody);
  }

  @Override
  public void buildParams(CommandRequest request) throws DefinitionException {
    String procedure = request.getProcedure();
    addParameter("Id", request.getParam("Id"));
    switch (procedure.toLowerCase()) {
      case "deleteresource":
        // A file in the trash is deleted for good; any other goes to the trash.
        method = StringUtils.toBoolean(file(request.getParam("Id"), "trashed").get("trashed"), false) ? "DELETE" : "PATCH";
        break;
      case "moveresource":
        // The file's current parents are all removed and ParentIds added, so the move replaces
        // every parent. Removing brackets and quotes turns a text such as ["p1","p2"] into p1,p2.
        String parents = file(request.getParam("Id"), "parents").get("parents");
        addParameter("addParents", request.getParam("ParentIds"));
        addParameter("removeParents", parents == null ? null : parents.replaceAll("[\\[\\]\"]", ""));
        break;
      case "setdrivevisibility":
        // An absent Visibility becomes empty and fails the check below. The check ignores case, so
        // "hidden" passes and maps to hide, which fills the {Visibility} part of the
        // drives/{DriveId}/{Visibility} endpoint.
        String visibility = StringUtils.nullToEmpty(request.getParam("Visibility")).toUpperCase();
        if (!visibility.equals("HIDDEN") && !visibility.equals("VISIBLE")) {
          throw ErrorFactory.create("Visibility is 'HIDDEN' or 'VISIBLE', not '{0}'.", request.getParam("Visibility"));
        }
        addParameter("DriveId", request.getParam("DriveId"));
        addParameter("Visibility", visibility.equals("HIDDEN") ? "hide" : "unhide");
        break;
      case "getdocumentcontent":
        addParameter("suggestionsViewMode", request.getParam("SuggestionsViewMode"));
        addParameter("includeTabsContent", StringUtils.toLowerCase(request.getParam("IncludeTabsContent")));
        break;
      // Only procedures without a case of their own get supportsAllDrives=true here.
      default:
        addParameter("supportsAllDrives", "true");
    }
  }

  @Override
  public void buildBody(CommandRequest request) throws DefinitionException {
    switch (request.getProcedure().toLowerCase()) {
      case "createfolder":
        body.set("/json/name", request.getParam("Name"), JsonOperation.SET);
        body.set("/json/mimeType", MimeTypes.FOLDER, JsonOperation.SET);
        setIfGiven("/json/description", request.getParam("Description"), JsonOperation.SET);
        setIfGiven("/json/starred", request.getParam("Starred"), JsonOperation.BOOLEAN);
        setParents(request.getParam("ParentIds"));
        break;
      case "createshortcut":
        String name = request.getParam("Name");
        // Without a name the shortcut takes its target's.
        body.set("/json/name", StringUtils.isEmpty(name) ? file(request.getParam("ResourceId"), "name").get("name") : name, JsonOperation.SET);
        body.set("/json/mimeType", MimeTypes.SHORTCUT, JsonOperation.SET);
        body.set("/json/shortcutDetails/targetId", request.getParam("ResourceId"), JsonOperation.SET);
        setParents(request.getParam("ParentId"));
        break;
      case "deleteresource": case "movetotrash":
        // When buildParams chose DELETE, no body is written. MoveToTrash never sets method in
        // buildParams, so it always patches trashed to true.
        if (!"DELETE".equals(method)) {
          body.set("/json/trashed", "true", JsonOperation.BOOLEAN);
        }
        break;
      case "restorefromtrash":
        body.set("/json/trashed", "false", JsonOperation.BOOLEAN);
        break;
      case "lockfile": case "unlockfile":
        // The switch lower-cased the name, so this test also ignores case to tell the two
        // procedures apart.
        boolean lock = request.getProcedure().equalsIgnoreCase("LockFile");
        body.set("/json/contentRestrictions[0]/readOnly", String.valueOf(lock), JsonOperation.BOOLEAN);
        if (lock) {
          setIfGiven("/json/contentRestrictions[0]/reason", request.getParam("Reason"), JsonOperation.SET);
        }
        break;
      default:
    }
  }

  private void setIfGiven(String path, String value, JsonOperation kind) throws DefinitionException {
    if (!StringUtils.isEmpty(value)) {
      body.set(path, value, kind);
    }
  }

  @Override
  protected String getMethod() {
    return method;
  }

  @Override
  public void handleResult(CommandRequest request) throws DefinitionException {
    // Success is always true once this runs, and Content carries the whole response text.
    request.setResult("Success", "true");
    request.setResult("Id", request.getResponse().get("id"));
    request.setResult("Content", request.getResponse().toString());
    request.finish();
  }
}
