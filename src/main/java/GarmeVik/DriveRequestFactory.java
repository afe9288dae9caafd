package GarmeVik;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the URL of a Drive v3 request for a table: the resource path with its path parameters
 * filled in, then q, fields, pageSize, orderBy, pageToken and the other parameters.
 */
public final class DriveRequestFactory {
  static final String BASE = "https://www.googleapis.com/drive/v3/";
  private final RequestBuilder spec;

  private DriveRequestFactory(RequestBuilder spec) {
    this.spec = spec;
  }

  /** The path of an entity's resource, with {Name} for each path parameter. */
  static String resourcePath(String entity) {
    if (FileEntities.isFileEntity(entity)) {
      return "files";
    }
    switch (entity.toLowerCase()) {
      case "comments": return "files/{FileId}/comments";
      case "replies": return "files/{FileId}/comments/{CommentId}/replies";
      case "permissions": return "files/{FileId}/permissions";
      case "revisions": return "files/{FileId}/revisions";
      default: return entity.toLowerCase();
    }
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
    boolean list = id == null && spec.operation == OperationType.SELECT;
    List<QueryParameter> all = new ArrayList<>();
    if (list) {
      all.add(new QueryParameter("q", spec.query));
      all.add(new QueryParameter("pageSize", "0".equals(spec.pageSize) ? null : spec.pageSize));
      all.add(new QueryParameter("orderBy", spec.orderBy));
      all.add(new QueryParameter("pageToken", spec.pageToken));
    }
    if (spec.operation == OperationType.SELECT) {
      all.add(new QueryParameter("fields", spec.fields));
    }
    for (QueryParameter parameter : query) {
      boolean listOnly = parameter.name.equals("corpora") || parameter.name.equals("includeItemsFromAllDrives") || parameter.name.equalsIgnoreCase("driveId");
      if (list || !listOnly) {
        all.add(parameter);
      }
    }
    char separator = '?';
    for (QueryParameter parameter : all) {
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
    private final String entity;
    private String query;
    private String fields;
    private List<QueryParameter> parameters = new ArrayList<>();
    private String pageSize;
    private String orderBy;
    private String pageToken;

    public RequestBuilder(OperationType operation, String entity) {
      this.operation = operation;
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
