package GarmeVik;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the URL of a Drive v3 request for a table: the resource path with its path parameters
 * filled in, then q, fields, pageSize, orderBy, pageToken and the other parameters; and of a
 * stored procedure's request.
 */
public final class DriveRequestFactory {
  static final String BASE = "https://www.googleapis.com/drive/v3/";
  private final RequestBuilder spec;

  private DriveRequestFactory(RequestBuilder spec) {
    this.spec = spec;
  }

  /** The path of an entity's resource, with {Name} for each path parameter. */
  static String resourcePath(String entity) {
    // Every file entity reads from files.
    if (FileEntities.isFileEntity(entity)) {
      return "files";
    }
    switch (entity.toLowerCase()) {
      case "comments": return "files/{FileId}/comments";
      case "replies": return "files/{FileId}/comments/{CommentId}/replies";
      case "permissions": return "files/{FileId}/permissions";
      case "revisions": return "files/{FileId}/revisions";
      // Any other entity is its lower-cased name: Drives gives drives.
      default: return entity.toLowerCase();
    }
  }

  /**
   * The method and URL (a path under the Drive API, or a URL of another Google service) of each
   * stored procedure's request, {Name} for each path parameter.
   */
  private static final java.util.Map<String, String[]> PROCEDURES = new java.util.HashMap<>();

  static {
    // Keyed by lower-cased name, so lookups ignore case.
    String[][] endpoints = {
        {"CopyResource", "POST", "files/{Id}/copy"}, {"CreateFolder", "POST", "files"}, {"CreateShortcut", "POST", "files"},
        {"DeleteResource", "DELETE", "files/{Id}"}, {"DownloadFile", "GET", "files/{Id}"}, {"EmptyTrash", "DELETE", "files/trash"},
        {"GetInfo", "GET", "about"}, {"GetDocumentContent", "GET", "https://docs.googleapis.com/v1/documents/{Id}"},
        {"LockFile", "PATCH", "files/{Id}"}, {"UnlockFile", "PATCH", "files/{Id}"}, {"MoveResource", "PATCH", "files/{Id}"},
        {"MoveToTrash", "PATCH", "files/{Id}"}, {"RestoreFromTrash", "PATCH", "files/{Id}"}, {"UpdateResource", "PATCH", "files/{Id}"},
        {"UploadFile", "POST", "https://www.googleapis.com/upload/drive/v3/files"}, {"SetDriveVisibility", "POST", "drives/{DriveId}/{Visibility}"},
        {"SubscribeToFileChanges", "POST", "files/{FileId}/watch"}, {"SubscribeToUserChanges", "POST", "changes/watch"},
        {"StopWatchingResources", "POST", "channels/stop"},
        {"GetOAuthAuthorizationURL", "GET", "https://accounts.google.com/o/oauth2/v2/auth"},
        {"GetOAuthAccessToken", "POST", "https://oauth2.googleapis.com/token"}, {"RefreshOAuthAccessToken", "POST", "https://oauth2.googleapis.com/token"},
        {"RevokeToken", "POST", "https://oauth2.googleapis.com/revoke"},
        {"GetAuthenticatedUserInfo", "GET", "https://www.googleapis.com/oauth2/v3/userinfo"}};
    for (String[] endpoint : endpoints) {
      PROCEDURES.put(endpoint[0].toLowerCase(), new String[] {endpoint[1], endpoint[2]});
    }
  }

  static String procedureMethod(String procedure) {
    // An unknown procedure has no entry, and indexing the null lookup throws NullPointerException.
    return PROCEDURES.get(procedure.toLowerCase())[0];
  }

  /** A procedure's URL: its path parameters filled in, the other parameters with a value in the query. */
  static String procedureUrl(String procedure, List<QueryParameter> parameters) {
    String path = PROCEDURES.get(procedure.toLowerCase())[1];
    // Absolute URLs (Docs, upload, OAuth) stand alone; the rest go under BASE.
    StringBuilder url = new StringBuilder(path.startsWith("https://") ? "" : BASE);
    char separator = '?';
    StringBuilder query = new StringBuilder();
    for (QueryParameter parameter : parameters) {
      // Names match placeholders ignoring case. A parameter that fills the path never reaches the
      // query, and empty ones are dropped: DriveId=abc, Visibility=hide gives drives/abc/hide.
      if (path.toLowerCase().contains("{" + parameter.name.toLowerCase() + "}")) {
        path = StringUtils.replaceParameter(path, parameter.name, parameter.value);
      } else if (!StringUtils.isEmpty(parameter.value)) {
        // The value is URL-encoded; the name goes in as it is.
        query.append(separator).append(parameter.name).append('=').append(StringUtils.urlEncode(parameter.value));
        separator = '&';
      }
    }
    return url.append(path).append(query).toString();
  }

  /** The URL of the request: a table's, or (ServiceType.SP) a stored procedure's. */
  public String getUrl() {
    if (spec.type != ServiceType.SP) {
      return createRequest();
    }
    // Only fields is passed for a procedure here.
    return procedureUrl(spec.entity, List.of(new QueryParameter("fields", spec.fields)));
  }

  public String createRequest() {
    // Replies with no CommentId are read through their comments: comments(id,replies(...)).
    String path = resourcePath(spec.fields != null && spec.fields.startsWith("comments(") ? "comments" : spec.entity);
    List<QueryParameter> query = new ArrayList<>();
    String id = null;
    for (QueryParameter parameter : spec.parameters) {
      // A permission's file is its ResourceId.
      String name = parameter.name.equalsIgnoreCase("ResourceId") ? "FileId" : parameter.name;
      if (path.toLowerCase().contains("{" + name.toLowerCase() + "}")) {
        path = StringUtils.replaceParameter(path, name, parameter.value);
      } else if (parameter.name.equalsIgnoreCase("id")) {
        id = parameter.value;
      } else {
        query.add(parameter);
      }
    }
    StringBuilder url = new StringBuilder(BASE).append(path);
    if (id != null) {
      url.append('/').append(StringUtils.urlEncode(id));
    }
    // A list is a SELECT without an id; only a list gets q, pageSize, orderBy and pageToken.
    boolean list = id == null && spec.operation == OperationType.SELECT;
    List<QueryParameter> all = new ArrayList<>();
    if (list) {
      all.add(new QueryParameter("q", spec.query));
      // A pageSize of "0" becomes null, so no pageSize is sent.
      all.add(new QueryParameter("pageSize", "0".equals(spec.pageSize) ? null : spec.pageSize));
      all.add(new QueryParameter("orderBy", spec.orderBy));
      all.add(new QueryParameter("pageToken", spec.pageToken));
    }
    if (spec.operation == OperationType.SELECT) {
      all.add(new QueryParameter("fields", spec.fields));
    }
    for (QueryParameter parameter : query) {
      // These belong to lists and are dropped for a single resource. corpora and
      // includeItemsFromAllDrives match case-sensitively, driveId ignoring case.
      boolean listOnly = parameter.name.equals("corpora") || parameter.name.equals("includeItemsFromAllDrives") || parameter.name.equalsIgnoreCase("driveId");
      if (list || !listOnly) {
        all.add(parameter);
      }
    }
    char separator = '?';
    for (QueryParameter parameter : all) {
      // Null and empty values never reach the URL; the first one kept opens with '?':
      // files?q=...&fields=....
      if (!StringUtils.isEmpty(parameter.value)) {
        url.append(separator).append(parameter.name).append('=').append(StringUtils.urlEncode(parameter.value));
        separator = '&';
      }
    }
    return url.toString();
  }

  /** What a request is made of, set one part at a time. */
  public static final class RequestBuilder {
    private final OperationType operation;
    private final ServiceType type;
    private final String entity;
    private String query;
    /**
     * Used both as fields= and to recognise the comments(...) form that reads replies through
     * their comments.
     */
    private String fields;
    private List<QueryParameter> parameters = new ArrayList<>();
    private String pageSize;
    private String orderBy;
    private String pageToken;

    public RequestBuilder(OperationType operation, String entity) {
      this.operation = operation;
      this.type = ServiceType.TABLE;
      this.entity = entity;
    }

    /** A request of a table's or a stored procedure's, by its name. */
    public RequestBuilder(ServiceType type, String entity) {
      // A table's or procedure's request built this way always counts as SELECT.
      this.operation = OperationType.SELECT;
      this.type = type;
      this.entity = entity;
    }


    public RequestBuilder withQuery(String query) {
      this.query = query;
      return this;
    }

    public RequestBuilder withFields(String fields) {
      this.fields = fields;
      return this;
    }

    public RequestBuilder withParameters(List<QueryParameter> parameters) {
      this.parameters = parameters;
      return this;
    }

    public RequestBuilder withPageSize(String pageSize) {
      this.pageSize = pageSize;
      return this;
    }

    public RequestBuilder withOrderBy(String orderBy) {
      this.orderBy = orderBy;
      return this;
    }

    /** The page to continue from: the nextPageToken of the page before. */
    public RequestBuilder withPageToken(String pageToken) {
      this.pageToken = pageToken;
      return this;
    }

    /** The statement's settings; the URL takes nothing from them yet. */
    public RequestBuilder withOptions(QueryOptions options) {
      return this;
    }

    public DriveRequestFactory build() {
      return new DriveRequestFactory(this);
    }
  }
}
