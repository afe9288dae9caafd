/*
 * buildParams picks the inputs per procedure: the authorization URL and the revoke request get
 * query parameters, while the access-token and refresh procedures fill a URL-encoded form.
 * execute, after initialize, either answers GetOAuthAuthorizationURL with the built URL alone or
 * posts the form through a RequestExecutor. handleResult then copies fields of the JSON answer
 * into the procedure's results and finishes the request. The form buffer is shared by these steps,
 * and its length tells whether a token request is being built.
 */
package GarmeVik;

import java.util.Map;

/**
 * The OAuth procedures, against Google's sign-in service (where the URL setting points):
 * GetOAuthAuthorizationURL, GetOAuthAccessToken (the code, the Verifier, for tokens),
 * RefreshOAuthAccessToken, RevokeToken and GetAuthenticatedUserInfo. Inputs the script does not
 * declare (its "*") go with the request.
 */
public class OAuthCommand extends BaseCommand {
  /**
   * Filled only by GetOAuthAccessToken and RefreshOAuthAccessToken; for other procedures it stays
   * empty yet is still sent as the body.
   */
  private final StringBuilder form = new StringBuilder();

  private boolean isProcedure(String name) {
    return request.getProcedure().equalsIgnoreCase(name);
  }

  /** Adds a field of the form the token request posts. */
  private void addField(String name, String value) {
    // Empty values are left out entirely, so a missing setting sends no field rather than a bare
    // name=.
    if (!StringUtils.isEmpty(value)) {
      form.append(form.length() == 0 ? "" : "&").append(name).append('=').append(StringUtils.urlEncode(value));
    }
  }

  @Override
  public void buildParams(CommandRequest request) throws DefinitionException {
    String callback = StringUtils.coalesce(request.getParam("CallbackURL"), context.getProperty("CallbackURL"));
    if (isProcedure("GetOAuthAuthorizationURL")) {
      addParameter("client_id", context.getProperty("OAuthClientId"));
      addParameter("redirect_uri", callback);
      addParameter("scope", StringUtils.coalesce(request.getParam("Scope"), context.getProperty("Scope")));
      addParameter("response_type", StringUtils.toLowerCase(request.getScript().getProperty("response_type")));
      addParameter("access_type", StringUtils.toLowerCase(request.getParam("AccessType")));
      // Prompt values become lower case with spaces as underscores, so Select Account becomes
      // select_account.
      addParameter("prompt", StringUtils.toLowerCase(StringUtils.replace(request.getParam("Prompt"), " ", "_")));
      addParameter("state", request.getParam("State"));
    } else if (isProcedure("RevokeToken")) {
      String token = request.getParam("TokenToRevoke");
      // An empty TokenToRevoke or the word thisToken revokes the connection's own access token.
      addParameter("token", StringUtils.isEmpty(token) || token.equalsIgnoreCase("thisToken") ? context.getProperty("OAuthAccessToken") : token);
    } else if (isProcedure("GetOAuthAccessToken")) {
      if (StringUtils.isEmpty(request.getParam("Verifier"))) {
        throw ErrorFactory.create("GetOAuthAccessToken needs the Verifier that Google gave when the user allowed access (AuthMode {0}).",
            request.getParam("AuthMode"));
      }
      addField("grant_type", "authorization_code");
      addField("code", request.getParam("Verifier"));
      addField("redirect_uri", callback);
    } else if (isProcedure("RefreshOAuthAccessToken")) {
      addField("grant_type", "refresh_token");
      addField("refresh_token", request.getParam("OAuthRefreshToken"));
    }
    // The client id and secret join the form only once a token procedure has started it.
    if (form.length() > 0) {
      addField("client_id", context.getProperty("OAuthClientId"));
      addField("client_secret", context.getProperty("OAuthClientSecret"));
    }
    for (Map.Entry<String, Object> input : request.getInputs().entrySet()) {
      // An input the script has no column for goes with the request: into the form when one is
      // being built, otherwise into the query.
      if (request.getScript().getColumns().findColumn(input.getKey(), null) == null) {
        if (form.length() > 0) {
          addField(input.getKey(), String.valueOf(input.getValue()));
        } else {
          addParameter(input.getKey(), String.valueOf(input.getValue()));
        }
      }
    }
  }

  @Override
  public void execute(CommandRequest request) throws DefinitionException {
    initialize(request);
    if (isProcedure("GetOAuthAuthorizationURL")) {
      // The user opens this URL; no request is sent.
      request.setResult("URL", RequestFactory.createUrl(context, DriveRequestFactory.procedureUrl(request.getProcedure(), request.getParameters())).url);
      request.finish();
      return;
    }
    // Every procedure except GetOAuthAuthorizationURL reaches this point and posts the form with
    // the form content type.
    RequestExecutor executor = new RequestExecutor(FileEntities.create(context, userInfo), FileEntities.create(request, this));
    executor.setContentType("application/x-www-form-urlencoded");
    executor.setBody(form.toString());
    executor.execute();
  }

  @Override
  public void handleResult(CommandRequest request) throws DefinitionException {
    JsonResponse response = request.getResponse();
    if (isProcedure("GetAuthenticatedUserInfo")) {
      request.setResult("Emails", response.get("email"));
      request.setResult("Name", response.get("name"));
      request.setResult("PhotoUrl", response.get("picture"));
    } else if (isProcedure("RevokeToken")) {
      request.setResult("Success", "true");
    } else {
      // Any other procedure, such as the two token ones, reads the token fields; a field missing
      // from the answer gives a null result.
      request.setResult("OAuthAccessToken", response.get("access_token"));
      // A refresh keeps its refresh token unless Google gives a new one.
      request.setResult("OAuthRefreshToken", StringUtils.coalesce(response.get("refresh_token"), request.getParam("OAuthRefreshToken")));
      request.setResult("ExpiresIn", response.get("expires_in"));
    }
    request.finish();
  }
}
