/*
 * Copies a Drive file through a request executor and reports the new file's id. execute calls the
 * base initialize before reading the inherited context, userInfo and body fields. It then builds
 * the drive service and response context, sends the body as a string, and passes any
 * DefinitionException to handleError instead of rethrowing it. buildParams adds the source Id plus
 * only those optional options that are non-empty in the request. buildBody sets the new name and,
 * if given, a parent. handleResult sets Success from whether the response carries an Id.
 */
package GarmeVik;

public class DriveCopyFileCommand extends BaseCommand implements CommandHandler, Callback {

    @Override
    public void execute(CommandRequest request) throws DefinitionException {
        super.initialize(request);

        DriveService svc = FileEntities.create(context, userInfo);
        ResponseContext ctx = FileEntities.create(request, this);

        try {
            RequestExecutor exec = new RequestExecutor(svc, ctx);
            exec.setBody(body.toString());

            exec.execute();
        } catch (DefinitionException ex) {
            handleError(ex);
        }
    }

    @Override
    public void buildBody(CommandRequest request) throws DefinitionException {
        // The name is written even when NewName is empty. ParentIds is placed whole as the first
        // parents element, not split.
        body.set("/json/name", request.getParam("NewName"), JsonOperation.SET);

        if (!StringUtils.isEmpty(request.getParam("ParentIds")))
            body.set("/json/parents[0]", request.getParam("ParentIds"), JsonOperation.SET);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void buildParams(CommandRequest request) throws DefinitionException {
        addParameter("Id", request.getParam("Id"), true, "CopyResource");

        if (!StringUtils.isEmpty(request.getParam("IgnoreDefaultVisibility")))
            addParameter("IgnoreDefaultVisibility", request.getParam("IgnoreDefaultVisibility"));

        if (!StringUtils.isEmpty(request.getParam("IncludeLabels")))
            addParameter("includeLabels", request.getParam("IncludeLabels"));

        if (!StringUtils.isEmpty(request.getParam("IncludePermissionsForView")))
            addParameter("includePermissionsForView", request.getParam("IncludePermissionsForView"));

        // Lowercased so that a value such as TRUE is sent as true.
        if (!StringUtils.isEmpty(request.getParam("KeepRevisionForever")))
            addParameter("keepRevisionForever", StringUtils.nullToEmpty(request.getParam("KeepRevisionForever")).toLowerCase());

        if (!StringUtils.isEmpty(request.getParam("OCRLanguage")))
            addParameter("ocrLanguage", request.getParam("OCRLanguage"));

        // The request value only decides whether the option is sent; the value actually sent comes
        // from the supportsAllDrives field.
        if (!StringUtils.isEmpty(request.getParam("SupportsAllDrives")))
            addParameter("SupportsAllDrives", StringUtils.boolToString(this.supportsAllDrives).toLowerCase());
    }

    @Override
    public void handleResult(CommandRequest request) throws DefinitionException {
        String id = request.getResponse().get("Id");

        if (!StringUtils.isEmpty(id)) {
            request.setResult("CopiedFileID", id);
            request.setResult("Success", "TRUE");
        } else {
            request.setResult("Success", "FALSE");
        }

        // finish runs on both the success and the failure path.
        request.finish();
    }
}
