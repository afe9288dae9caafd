/*
 * Serves HTTP on the loopback interface: handle logs each request line, adds any Content-Range
 * header to the parsed query map and hands the method, or its X-HTTP-Method-Override, with path,
 * token and body to route. route holds the instance lock and dispatches by path to sign-in,
 * activity, Docs, batch, upload, file, child-item and drive handlers, which all read and change
 * one JSON tree, data, in place, so each request sees the writes of those before it. Listings
 * filter, sort and prune through DriveQuery, and batch calls route again once per part. Runtime
 * exceptions become Drive-style JSON errors: a DriveError keeps its status and reason, the others
 * give 400.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BinaryNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * STAND-IN for Google's servers, which cannot be reached here: a small HTTP server (JDK
 * com.sun.net.httpserver) that keeps Drive data in memory, loaded from a JSON seed file, and
 * answers the Drive v3, Drive Activity v2, Docs v1 and sign-in endpoints that the driver calls.
 * Every answer is computed from its data and the request. Sign-in is a plain stand-in: any
 * authorization code is taken, and the tokens it issues are then accepted by the Drive endpoints.
 *
 * <p>Run: {@code java standin.DriveStandIn <port> <seed.json> <token>}; tests call {@link #start}.
 */
public final class DriveStandIn {
  static final String FOLDER = "application/vnd.google-apps.folder";
  private static final ObjectMapper JSON = new ObjectMapper();

  private final HttpServer server;
  private final ObjectNode data;
  private final Set<String> tokens = ConcurrentHashMap.newKeySet();
  private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
  private final Map<String, String> channels = new ConcurrentHashMap<>();
  private final List<String> requests = new ArrayList<>();
  private long changeCounter = 1;
  private long idCounter = 1;

  private DriveStandIn(int port, ObjectNode data, String token) throws IOException {
    this.data = data;
    this.tokens.add(token);
    data.withArray("refreshTokens").forEach(t -> refreshTokens.add(t.asText()));
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** Starts a stand-in on port (0: a free one) with the seed data and the one token it accepts. */
  public static DriveStandIn start(int port, Path seed, String token) throws IOException {
    return new DriveStandIn(port, (ObjectNode) JSON.readTree(seed.toFile()), token);
  }

  public static void main(String[] args) throws IOException {
    DriveStandIn standIn = start(Integer.parseInt(args[0]), Path.of(args[1]), args[2]);
    System.out.println("Drive stand-in listening on " + standIn.baseUrl());
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  /** The requests received so far, as "METHOD path?query", for tests to check what was sent. */
  public synchronized List<String> requests() {
    return new ArrayList<>(requests);
  }

  // ---------------------------------------------------------------- plumbing
  static final class Reply {
    final int status;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new HashMap<>();

    Reply(int status, String contentType, byte[] body) {
      this.status = status;
      this.contentType = contentType;
      this.body = body;
    }

    static Reply json(int status, JsonNode node) {
      return new Reply(status, "application/json; charset=UTF-8", node.toString().getBytes(StandardCharsets.UTF_8));
    }
  }

  static final class DriveError extends RuntimeException {
    final int status;
    final String reason;

    DriveError(int status, String reason, String message) {
      super(message);
      this.status = status;
      this.reason = reason;
    }
  }

  private static DriveError notFound(String what, String id) {
    return new DriveError(404, "notFound", what + " not found: " + id + ".");
  }

  private void handle(HttpExchange exchange) throws IOException {
    Reply reply;
    String query = exchange.getRequestURI().getRawQuery();
    synchronized (this) {
      requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query));
    }
    try {
      String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
      Map<String, String> p = params(query);
      // A resumable upload's chunk says in this header where it goes.
      if (exchange.getRequestHeaders().containsKey("Content-Range")) {
        p.put("Content-Range", exchange.getRequestHeaders().getFirst("Content-Range"));
      }
      reply = route(override != null ? override : exchange.getRequestMethod(), exchange.getRequestURI().getPath(), p,
          exchange.getRequestHeaders().getFirst("Authorization"), exchange.getRequestHeaders().getFirst("Content-Type"),
          exchange.getRequestBody().readAllBytes());
    } catch (DriveError e) {
      reply = error(e.status, e.reason, e.getMessage());
    } catch (DriveQuery.InvalidQuery e) {
      reply = error(400, "invalid", e.getMessage());
    } catch (RuntimeException e) {
      reply = error(400, "badRequest", "Bad Request: " + e);
    }
    if (reply.contentType != null) {
      exchange.getResponseHeaders().set("Content-Type", reply.contentType);
    }
    reply.headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
    exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(reply.body);
    }
  }

  private static Reply error(int status, String reason, String message) {
    ObjectNode error = JSON.createObjectNode();
    ObjectNode inner = error.putObject("error");
    inner.put("code", status).put("message", message);
    inner.putArray("errors").addObject().put("domain", "global").put("reason", reason).put("message", message);
    return Reply.json(status, error);
  }

  static Map<String, String> params(String query) {
    Map<String, String> result = new HashMap<>();
    if (query != null) {
      for (String pair : query.split("&")) {
        int eq = pair.indexOf('=');
        String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
        result.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return result;
  }

  private synchronized Reply route(String method, String path, Map<String, String> p, String auth, String contentType,
      byte[] body) throws IOException {
    String[] s = path.replaceAll("^/+|/+$", "").split("/");
    if (path.equals("/token")) {
      return signIn(params(new String(body, StandardCharsets.UTF_8)));
    }
    if (path.equals("/revoke")) {
      String token = p.containsKey("token") ? p.get("token") : params(new String(body, StandardCharsets.UTF_8)).get("token");
      if (!tokens.remove(token) && !refreshTokens.remove(token)) {
        throw new DriveError(400, "invalid_token", "Token is not valid.");
      }
      return new Reply(200, null, new byte[0]);
    }
    // Issued tokens stay valid until revoked, although signIn reports an expires_in of 3599; real
    // access tokens lapse after that time.
    if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
      throw new DriveError(401, "authError", "Request had invalid authentication credentials.");
    }
    if (path.equals("/oauth2/v3/userinfo")) {
      JsonNode user = data.path("about").path("user");
      return Reply.json(200, JSON.createObjectNode().put("email", user.path("emailAddress").asText())
          .put("name", user.path("displayName").asText()).put("sub", user.path("permissionId").asText()));
    }
    if (path.equals("/v2/activity:query")) {
      return activities(JSON.readTree(body.length == 0 ? "{}".getBytes() : body));
    }
    if (s.length == 3 && s[0].equals("v1") && s[1].equals("documents")) {
      return document(s[2]);
    }
    if (path.equals("/batch/drive/v3")) {
      return batch(contentType, new String(body, StandardCharsets.UTF_8), auth);
    }
    boolean upload = s[0].equals("upload");
    int at = upload ? 3 : 2;
    if (s.length < at + 1 || !s[at - 2].equals("drive") && !upload || !s[at - 1].equals("v3")) {
      throw new DriveError(404, "notFound", "Not Found: " + path);
    }
    String resource = s[at];
    List<String> rest = List.of(s).subList(at + 1, s.length);
    ObjectNode json = body.length > 0 && !upload && method.matches("POST|PATCH") ? (ObjectNode) JSON.readTree(body) : null;
    switch (resource) {
      case "files":
        return upload ? upload(method, rest, p, contentType, body) : files(method, rest, p, json);
      case "drives":
        return drives(method, rest, p, json);
      case "about":
        return Reply.json(200, DriveQuery.select(data.path("about"), DriveQuery.fields(p.get("fields"))));
      case "changes":
        if (rest.equals(List.of("startPageToken"))) {
          return Reply.json(200, JSON.createObjectNode().put("kind", "drive#startPageToken").put("startPageToken", String.valueOf(changeCounter++)));
        }
        if (rest.equals(List.of("watch")) && method.equals("POST")) {
          return Reply.json(200, channel(json, "changes", "https://www.googleapis.com/drive/v3/changes?pageToken=" + p.get("pageToken")));
        }
        // changes.list itself is not served, so a GET of changes falls through to the 404 below,
        // and the start token only counts up.
        break;
      case "channels":
        if (rest.equals(List.of("stop")) && method.equals("POST")) {
          if (channels.remove(json.path("id").asText()) == null) {
            throw notFound("Channel", json.path("id").asText());
          }
          return new Reply(204, null, new byte[0]);
        }
        break;
      default:
    }
    throw new DriveError(404, "notFound", "Not Found: " + method + " " + path);
  }

  // ---------------------------------------------------------------- sign-in
  private Reply signIn(Map<String, String> form) {
    // client_id and client_secret are never read, so any client is accepted; the real token
    // endpoint checks them.
    String grant = form.getOrDefault("grant_type", "");
    if (grant.equals("authorization_code") ? form.getOrDefault("code", "").isEmpty()
        : !grant.equals("refresh_token") || !refreshTokens.contains(form.get("refresh_token"))) {
      throw new DriveError(400, "invalid_grant", "Bad Request: invalid_grant");
    }
    String access = "ya29." + UUID.randomUUID();
    tokens.add(access);
    ObjectNode reply = JSON.createObjectNode().put("access_token", access).put("expires_in", 3599).put("token_type", "Bearer")
        .put("scope", "https://www.googleapis.com/auth/drive");
    if (grant.equals("authorization_code")) {
      String refresh = "1//" + UUID.randomUUID();
      refreshTokens.add(refresh);
      reply.put("refresh_token", refresh);
    }
    return Reply.json(200, reply);
  }

  // ---------------------------------------------------------------- files
  private ArrayNode files() {
    return data.withArray("files");
  }

  private ObjectNode file(String id) {
    for (JsonNode file : files()) {
      if (file.path("id").asText().equals(id)) {
        return (ObjectNode) file;
      }
    }
    throw notFound("File", id);
  }

  private String newId() {
    return "new" + (idCounter++) + Long.toString(System.nanoTime() % 100000, 36);
  }

  private Reply files(String method, List<String> rest, Map<String, String> p, ObjectNode json) {
    Map<String, Object> fields = DriveQuery.fields(p.get("fields"));
    if (rest.isEmpty()) {
      if (method.equals("GET")) {
        return list("files", files(), fileScope(p).and(DriveQuery.parse(p.get("q"))), p, 1000, true);
      }
      if (method.equals("POST")) {
        return Reply.json(200, DriveQuery.select(create(json), fields));
      }
    } else if (rest.equals(List.of("trash")) && method.equals("DELETE")) {
      String driveId = p.get("driveId");
      files().removeIf(f -> f.path("trashed").asBoolean() && (driveId == null || driveId.equals(f.path("driveId").asText())));
      return new Reply(204, null, new byte[0]);
    } else {
      ObjectNode file = file(rest.get(0));
      String id = file.path("id").asText();
      if (rest.size() == 1) {
        switch (method) {
          case "GET":
            if ("media".equals(p.get("alt"))) {
              if (file.path("mimeType").asText().startsWith("application/vnd.google-apps.")) {
                throw new DriveError(403, "fileNotDownloadable", "Only files with binary content can be downloaded. Use Export with Docs Editors files.");
              }
              return new Reply(200, file.path("mimeType").asText(), content(id));
            }
            return Reply.json(200, DriveQuery.select(file, fields));
          case "PATCH":
            update(file, json, p);
            return Reply.json(200, DriveQuery.select(file, fields));
          case "DELETE":
            // Only this file is removed; Drive also deletes the user's own descendants of a
            // folder, whereas here its children stay behind.
            files().removeIf(f -> f.path("id").asText().equals(id));
            return new Reply(204, null, new byte[0]);
          default:
        }
      } else if (rest.get(1).equals("copy") && method.equals("POST")) {
        ObjectNode copy = file.deepCopy();
        copy.put("id", newId()).put("name", "Copy of " + file.path("name").asText()).put("createdTime", now()).put("modifiedTime", now());
        if (json != null) {
          copy.setAll(json);
        }
        files().add(copy);
        data.with("contents").put(copy.path("id").asText(), content(id));
        return Reply.json(200, DriveQuery.select(copy, fields));
      } else if (rest.get(1).equals("export") && method.equals("GET")) {
        if (!file.path("mimeType").asText().startsWith("application/vnd.google-apps.")) {
          throw new DriveError(403, "fileNotExportable", "Export only supports Docs Editors files.");
        }
        // The stored content is returned unchanged, labelled with the requested mimeType; Drive
        // converts the file into that format.
        return new Reply(200, p.getOrDefault("mimeType", "text/plain"), content(id));
      } else if (rest.get(1).equals("watch") && method.equals("POST")) {
        return Reply.json(200, channel(json, id, "https://www.googleapis.com/drive/v3/files/" + id));
      } else {
        return child(method, file, rest.subList(1, rest.size()), p, json);
      }
    }
    throw new DriveError(404, "notFound", "Not Found");
  }

  /** Which files a listing may see: its corpus, as corpora/driveId and includeItemsFromAllDrives say. */
  private Predicate<JsonNode> fileScope(Map<String, String> p) {
    String corpora = p.getOrDefault("corpora", p.containsKey("driveId") ? "drive" : "user");
    boolean allDrives = "true".equals(p.get("includeItemsFromAllDrives"));
    if (!corpora.equals("user") && !(allDrives && "true".equals(p.get("supportsAllDrives")))) {
      throw new DriveError(403, "teamDrivesSupportRequired", "The includeItemsFromAllDrives and supportsAllDrives parameters must be true for corpora " + corpora + ".");
    }
    switch (corpora) {
      case "user":
        return f -> !f.hasNonNull("driveId");
      case "drive":
        String driveId = p.get("driveId");
        if (driveId == null) {
          throw new DriveError(400, "invalid", "The driveId parameter must be specified for corpora drive.");
        }
        return f -> driveId.equals(f.path("driveId").asText());
      case "allDrives":
        return f -> true;
      default:
        throw new DriveError(400, "invalid", "Invalid Value: corpora " + corpora);
    }
  }

  private ObjectNode create(ObjectNode json) {
    ObjectNode file = JSON.createObjectNode();
    file.put("id", newId()).put("mimeType", "application/octet-stream").put("trashed", false).put("starred", false)
        .put("createdTime", now()).put("modifiedTime", now());
    file.set("owners", JSON.createArrayNode().add(data.path("about").path("user")));
    if (json != null) {
      file.setAll(json);
    }
    if (!file.has("parents")) {
      file.putArray("parents").add(data.path("rootFolderId").asText("root"));
    }
    String parent = file.path("parents").path(0).asText();
    files().forEach(f -> {
      if (f.path("id").asText().equals(parent) && f.hasNonNull("driveId")) {
        file.put("driveId", f.path("driveId").asText());
      }
    });
    files().add(file);
    return file;
  }

  private void update(ObjectNode file, ObjectNode json, Map<String, String> p) {
    if (json != null) {
      file.setAll(json);
    }
    ArrayNode parents = file.withArray("parents");
    if (p.containsKey("removeParents")) {
      List<String> removed = List.of(p.get("removeParents").split(","));
      for (int i = parents.size() - 1; i >= 0; i--) {
        if (removed.contains(parents.get(i).asText())) {
          parents.remove(i);
        }
      }
    }
    if (p.containsKey("addParents")) {
      for (String parent : p.get("addParents").split(",")) {
        file(parent);
        parents.add(parent);
      }
    }
    file.put("modifiedTime", now());
  }

  /** A file's content: bytes as uploaded, or the seed's text as UTF-8. */
  private byte[] content(String id) {
    return bytes(data.path("contents").path(id));
  }

  private static byte[] bytes(JsonNode node) {
    return node.isBinary() ? ((BinaryNode) node).binaryValue() : node.asText("").getBytes(StandardCharsets.UTF_8);
  }

  /**
   * A resumable upload: its first request (POST, or PATCH of a file) opens a session with the
   * metadata; each PUT to the session sends a chunk (Content-Range); the last one makes the file.
   */
  private Reply resumable(String method, List<String> rest, Map<String, String> p, byte[] body) throws IOException {
    if (!method.equals("PUT")) {
      String session = UUID.randomUUID().toString();
      ObjectNode state = JSON.createObjectNode().put("fileId", rest.isEmpty() ? null : file(rest.get(0)).path("id").asText());
      state.set("meta", body.length == 0 ? JSON.createObjectNode() : JSON.readTree(body));
      state.put("content", new byte[0]);
      data.with("uploads").set(session, state);
      Reply reply = new Reply(200, null, new byte[0]);
      reply.headers.put("Location", baseUrl() + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + session);
      return reply;
    }
    ObjectNode state = (ObjectNode) data.with("uploads").get(p.getOrDefault("upload_id", ""));
    java.util.regex.Matcher range = java.util.regex.Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)").matcher(p.getOrDefault("Content-Range", ""));
    byte[] before = state == null ? null : bytes(state.path("content"));
    if (state == null || !range.matches() || Long.parseLong(range.group(1)) != before.length) {
      throw new DriveError(400, "badRequest", "Bad Request: no upload session, or a chunk out of place.");
    }
    byte[] content = java.util.Arrays.copyOf(before, before.length + body.length);
    System.arraycopy(body, 0, content, before.length, body.length);
    state.put("content", content);
    if (Long.parseLong(range.group(2)) + 1 < Long.parseLong(range.group(3))) {
      Reply reply = new Reply(308, null, new byte[0]);
      reply.headers.put("Range", "bytes=0-" + range.group(2));
      return reply;
    }
    data.with("uploads").remove(p.get("upload_id"));
    ObjectNode meta = (ObjectNode) state.path("meta");
    ObjectNode file = state.hasNonNull("fileId") ? file(state.path("fileId").asText()) : create(meta);
    if (state.hasNonNull("fileId")) {
      update(file, meta, p);
    }
    file.put("size", String.valueOf(content.length));
    data.with("contents").put(file.path("id").asText(), content);
    return Reply.json(200, DriveQuery.select(file, DriveQuery.fields(p.get("fields"))));
  }

  private Reply upload(String method, List<String> rest, Map<String, String> p, String contentType, byte[] body) throws IOException {
    if ("resumable".equals(p.get("uploadType"))) {
      return resumable(method, rest, p, body);
    }
    ObjectNode meta = null;
    byte[] content = body;
    if (contentType != null && contentType.startsWith("multipart/related")) {
      // ISO-8859-1 maps each byte to one char and back, so the media part keeps its bytes.
      List<String> parts = multipart(contentType, new String(body, StandardCharsets.ISO_8859_1));
      meta = (ObjectNode) JSON.readTree(parts.get(0).substring(parts.get(0).indexOf("\r\n\r\n") + 4).getBytes(StandardCharsets.ISO_8859_1));
      String media = parts.get(1);
      String mediaType = header(media, "Content-Type");
      content = media.substring(media.indexOf("\r\n\r\n") + 4).getBytes(StandardCharsets.ISO_8859_1);
      if (mediaType != null && !meta.has("mimeType")) {
        meta.put("mimeType", mediaType);
      }
    }
    ObjectNode file;
    if (rest.isEmpty() && method.equals("POST")) {
      if (meta == null) {
        meta = JSON.createObjectNode();
      }
      if (!meta.has("mimeType") && contentType != null && !contentType.startsWith("multipart")) {
        meta.put("mimeType", contentType);
      }
      file = create(meta);
    } else if (rest.size() == 1 && method.equals("PATCH")) {
      file = file(rest.get(0));
      update(file, meta, p);
    } else {
      throw new DriveError(404, "notFound", "Not Found");
    }
    file.put("size", String.valueOf(content.length));
    data.with("contents").put(file.path("id").asText(), content);
    return Reply.json(200, DriveQuery.select(file, DriveQuery.fields(p.get("fields"))));
  }

  // ---------------------------------------------------------------- permissions, comments, replies, revisions
  private ArrayNode childList(String kind, String fileId) {
    return data.with(kind).withArray(fileId);
  }

  private static ObjectNode find(ArrayNode list, String id, String what) {
    for (JsonNode node : list) {
      if (node.path("id").asText().equals(id)) {
        return (ObjectNode) node;
      }
    }
    throw notFound(what, id);
  }

  private Reply child(String method, ObjectNode file, List<String> rest, Map<String, String> p, ObjectNode json) {
    String kind = rest.get(0);
    if (!List.of("permissions", "comments", "revisions").contains(kind)) {
      throw new DriveError(404, "notFound", "Not Found");
    }
    ArrayNode list = childList(kind, file.path("id").asText());
    if (kind.equals("comments") && rest.size() >= 3 && rest.get(2).equals("replies")) {
      ObjectNode comment = find(list, rest.get(1), "Comment");
      return item(method, comment, comment.withArray("replies"), "replies", rest.size() > 3 ? rest.get(3) : null, p, json);
    }
    if (rest.size() > 2) {
      throw new DriveError(404, "notFound", "Not Found");
    }
    // Only a comments GET demands fields here; Drive requires fields on its other comments and
    // replies methods too.
    if (kind.equals("comments") && method.equals("GET") && !p.containsKey("fields")) {
      throw new DriveError(400, "required", "The 'fields' parameter is required for this method.");
    }
    return item(method, null, list, kind, rest.size() > 1 ? rest.get(1) : null, p, json);
  }

  private Reply item(String method, ObjectNode comment, ArrayNode list, String kind, String id, Map<String, String> p, ObjectNode json) {
    Map<String, Object> fields = DriveQuery.fields(p.get("fields"));
    String what = kind.substring(0, 1).toUpperCase() + kind.substring(1, kind.length() - 1);
    if (id == null && method.equals("GET")) {
      Predicate<JsonNode> visible = kind.equals("comments") || kind.equals("replies")
          ? n -> "true".equals(p.get("includeDeleted")) || !n.path("deleted").asBoolean() : n -> true;
      return list(kind, list, visible, p, 100, false);
    }
    if (id == null && method.equals("POST")) {
      if (kind.equals("revisions")) {
        throw new DriveError(404, "notFound", "Not Found");
      }
      ObjectNode node = json == null ? JSON.createObjectNode() : json;
      node.put("id", newId());
      if (!kind.equals("permissions")) {
        node.put("createdTime", now()).put("modifiedTime", now()).set("author", data.path("about").path("user"));
      }
      if (comment != null && node.has("action")) {
        comment.put("resolved", node.path("action").asText().equals("resolve"));
      }
      list.add(node);
      return Reply.json(200, DriveQuery.select(node, fields));
    }
    ObjectNode node = find(list, id, what);
    switch (method) {
      case "GET":
        return Reply.json(200, DriveQuery.select(node, fields));
      case "PATCH":
        if (json != null) {
          node.setAll(json);
        }
        if (!kind.equals("permissions") && !kind.equals("revisions")) {
          node.put("modifiedTime", now());
        }
        return Reply.json(200, DriveQuery.select(node, fields));
      // Any item is removed outright. Drive keeps a deleted comment or reply, flagged deleted and
      // shown with includeDeleted, so here that filter only ever hides entries seeded as deleted;
      // Drive also refuses to delete a shared drive that still holds items, which is not checked
      // here.
      case "DELETE":
        for (int i = 0; i < list.size(); i++) {
          if (list.get(i).path("id").asText().equals(id)) {
            list.remove(i);
          }
        }
        return new Reply(204, null, new byte[0]);
      default:
        throw new DriveError(404, "notFound", "Not Found");
    }
  }

  // ---------------------------------------------------------------- drives
  private Reply drives(String method, List<String> rest, Map<String, String> p, ObjectNode json) {
    ArrayNode drives = data.withArray("drives");
    Map<String, Object> fields = DriveQuery.fields(p.get("fields"));
    if (rest.isEmpty() && method.equals("GET")) {
      return list("drives", drives, DriveQuery.parse(p.get("q")), p, 100, false);
    }
    if (rest.isEmpty() && method.equals("POST")) {
      if (!p.containsKey("requestId")) {
        throw new DriveError(400, "required", "Required parameter: requestId");
      }
      ObjectNode drive = json == null ? JSON.createObjectNode() : json;
      drive.put("id", "0A" + newId()).put("createdTime", now()).put("hidden", false).put("kind", "drive#drive");
      drives.add(drive);
      return Reply.json(200, DriveQuery.select(drive, fields));
    }
    ObjectNode drive = find(drives, rest.get(0), "Shared drive");
    if (rest.size() == 2 && method.equals("POST") && rest.get(1).matches("hide|unhide")) {
      drive.put("hidden", rest.get(1).equals("hide"));
      return Reply.json(200, drive);
    }
    return item(method, null, drives, "drives", rest.get(0), p, json);
  }

  // ---------------------------------------------------------------- listing, channels
  private Reply list(String kind, ArrayNode all, Predicate<JsonNode> filter, Map<String, String> p, int max, boolean files) {
    List<JsonNode> matches = new ArrayList<>();
    all.forEach(n -> {
      if (filter.test(n)) {
        matches.add(n);
      }
    });
    matches.sort(DriveQuery.orderBy(p.get("orderBy")));
    int pageSize = Math.min(Integer.parseInt(p.getOrDefault("pageSize", "100")), max);
    if (pageSize <= 0) {
      pageSize = 100;
    }
    // Page tokens are plain row offsets (pages of 4 give 4, 8, 12), where Drive's are opaque
    // strings; a non-numeric token fails parseInt and ends in a 400 badRequest.
    int start = Integer.parseInt(p.getOrDefault("pageToken", "0"));
    ObjectNode reply = JSON.createObjectNode().put("kind", "drive#" + kind.substring(0, kind.length() - 1) + "List");
    ArrayNode page = reply.putArray(kind);
    matches.subList(Math.min(start, matches.size()), Math.min(start + pageSize, matches.size())).forEach(page::add);
    if (start + pageSize < matches.size()) {
      reply.put("nextPageToken", String.valueOf(start + pageSize));
    }
    if (files) {
      reply.put("incompleteSearch", false);
    }
    return Reply.json(200, DriveQuery.select(reply, DriveQuery.fields(p.get("fields"))));
  }

  private ObjectNode channel(ObjectNode request, String resourceId, String resourceUri) {
    if (request == null || !request.hasNonNull("id") || !request.hasNonNull("address")) {
      throw new DriveError(400, "required", "The channel id and address are required.");
    }
    channels.put(request.path("id").asText(), resourceId);
    ObjectNode channel = JSON.createObjectNode().put("kind", "api#channel").put("id", request.path("id").asText())
        .put("resourceId", resourceId).put("resourceUri", resourceUri);
    channel.put("expiration", request.has("expiration") ? request.path("expiration").asText()
        : String.valueOf(System.currentTimeMillis() + 3600_000L));
    return channel;
  }

  private static String now() {
    return Instant.now().toString();
  }

  // ---------------------------------------------------------------- batch
  /** A multipart body's parts, headers and content, split on its delimiters (the line break before one is the delimiter's). */
  private static List<String> multipart(String contentType, String body) {
    String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
    List<String> parts = new ArrayList<>();
    for (String part : body.split("(?:^|\r?\n)--" + java.util.regex.Pattern.quote(boundary))) {
      String trimmed = part.replaceFirst("^\r?\n", "");
      if (!trimmed.isBlank() && !trimmed.startsWith("--")) {
        parts.add(trimmed);
      }
    }
    return parts;
  }

  private static String header(String part, String name) {
    for (String line : part.split("\r\n")) {
      if (line.isEmpty()) {
        break;
      }
      if (line.toLowerCase().startsWith(name.toLowerCase() + ":")) {
        return line.substring(name.length() + 1).trim();
      }
    }
    return null;
  }

  private Reply batch(String contentType, String body, String auth) throws IOException {
    if (contentType == null || !contentType.startsWith("multipart/mixed")) {
      throw new DriveError(400, "badContent", "Batch requests must be multipart/mixed.");
    }
    String boundary = "batch_" + UUID.randomUUID().toString().replace("-", "");
    StringBuilder out = new StringBuilder();
    // Parts run one after another in body order with no cap on their number; Drive may run batch
    // parts in any order and takes at most 100 in one batch.
    for (String part : multipart(contentType, body)) {
      String contentId = header(part, "Content-ID");
      String http = part.substring(part.indexOf("\r\n\r\n") + 4);
      String[] sections = http.split("\r\n\r\n", 2);
      String[] requestLine = sections[0].split("\r\n")[0].split(" ");
      String target = requestLine[1].replaceFirst("^https?://[^/]+", "");
      int q = target.indexOf('?');
      Reply reply;
      try {
        if (sections.length < 2) {
          throw new DriveError(400, "badRequest", "The headers of a request part must end with a blank line.");
        }
        reply = route(requestLine[0], q < 0 ? target : target.substring(0, q), params(q < 0 ? null : target.substring(q + 1)),
            auth, "application/json", sections[1].trim().getBytes(StandardCharsets.UTF_8));
      } catch (DriveError e) {
        reply = error(e.status, e.reason, e.getMessage());
      }
      out.append("--").append(boundary).append("\r\nContent-Type: application/http\r\n");
      if (contentId != null) {
        out.append("Content-ID: ").append(contentId.startsWith("<") ? "<response-" + contentId.substring(1) : "response-" + contentId).append("\r\n");
      }
      // A status under 300 is labelled OK and any other Error, instead of carrying the status's
      // own reason phrase.
      out.append("\r\nHTTP/1.1 ").append(reply.status).append(reply.status < 300 ? " OK" : " Error").append("\r\n");
      if (reply.contentType != null) {
        out.append("Content-Type: ").append(reply.contentType).append("\r\n");
      }
      out.append("\r\n").append(new String(reply.body, StandardCharsets.UTF_8)).append("\r\n");
    }
    out.append("--").append(boundary).append("--\r\n");
    return new Reply(200, "multipart/mixed; boundary=" + boundary, out.toString().getBytes(StandardCharsets.UTF_8));
  }

  // ---------------------------------------------------------------- activity, documents
  private Reply activities(JsonNode request) {
    String itemName = request.path("itemName").asText(null);
    String ancestorName = request.path("ancestorName").asText(null);
    if (itemName != null && ancestorName != null) {
      throw new DriveError(400, "invalid", "Only one of itemName and ancestorName may be set.");
    }
    Predicate<JsonNode> filter = activityFilter(request.path("filter").asText(""));
    List<JsonNode> matches = new ArrayList<>();
    for (JsonNode activity : data.withArray("activities")) {
      String target = activity.path("targets").path(0).path("driveItem").path("name").asText();
      boolean inScope = itemName != null ? target.equals(itemName)
          : ancestorName == null || isAncestor(ancestorName.replace("items/", ""), target.replace("items/", ""));
      if (inScope && filter.test(activity)) {
        matches.add(activity);
      }
    }
    matches.sort((a, b) -> b.path("timestamp").asText().compareTo(a.path("timestamp").asText()));
    int pageSize = request.path("pageSize").asInt(50);
    int start = Integer.parseInt(request.path("pageToken").asText("0").isEmpty() ? "0" : request.path("pageToken").asText("0"));
    ObjectNode reply = JSON.createObjectNode();
    ArrayNode page = reply.putArray("activities");
    matches.subList(Math.min(start, matches.size()), Math.min(start + pageSize, matches.size())).forEach(page::add);
    if (start + pageSize < matches.size()) {
      reply.put("nextPageToken", String.valueOf(start + pageSize));
    }
    return Reply.json(200, reply);
  }

  private boolean isAncestor(String ancestorId, String itemId) {
    for (int depth = 0; depth < 50 && !itemId.isEmpty(); depth++) {
      String current = itemId;
      itemId = "";
      for (JsonNode file : files()) {
        if (file.path("id").asText().equals(current)) {
          for (JsonNode parent : file.path("parents")) {
            if (parent.asText().equals(ancestorId)) {
              return true;
            }
            itemId = parent.asText();
          }
        }
      }
    }
    return false;
  }

  /**
   * The activity filter: detail.action_detail_case:(EDIT RENAME), negated by a leading "-", and
   * time comparisons, joined by AND or by a space.
   */
  private static Predicate<JsonNode> activityFilter(String filter) {
    Predicate<JsonNode> result = a -> true;
    java.util.regex.Matcher clause = java.util.regex.Pattern.compile("\\s*(?:AND\\s+)?(?:(-?)detail\\.action_detail_case\\s*:\\s*(?:\\(([A-Z_ ]+)\\)|([A-Z_]+))"
        + "|time\\s*(>=|<=|>|<|=)\\s*\"?([^\"\\s]+)\"?)(?=\\s|$)\\s*").matcher(filter);
    for (int at = 0; at < filter.length(); at = clause.end()) {
      if (!clause.find(at) || clause.start() != at) {
        throw new DriveError(400, "invalid", "Invalid filter: " + filter.substring(at));
      }
      if (clause.group(4) == null) {
        List<String> wanted = List.of((clause.group(2) != null ? clause.group(2) : clause.group(3)).trim().split("\\s+"));
        boolean negated = clause.group(1).equals("-");
        result = result.and(a -> {
          for (var names = a.path("primaryActionDetail").fieldNames(); names.hasNext();) {
            if (wanted.contains(names.next().replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase())) {
              return !negated;
            }
          }
          return negated;
        });
      } else {
        String op = clause.group(4);
        String value = clause.group(5).matches("\\d+") ? Instant.ofEpochMilli(Long.parseLong(clause.group(5))).toString() : clause.group(5);
        result = result.and(a -> {
          int cmp = DriveQuery.compare(a.path("timestamp"), value);
          return op.equals(">=") ? cmp >= 0 : op.equals("<=") ? cmp <= 0 : op.equals(">") ? cmp > 0 : op.equals("<") ? cmp < 0 : cmp == 0;
        });
      }
    }
    return result;
  }

  private Reply document(String id) {
    ObjectNode file = file(id);
    if (!file.path("mimeType").asText().equals("application/vnd.google-apps.document")) {
      throw new DriveError(400, "failedPrecondition", "This operation is not supported for this document.");
    }
    ObjectNode doc = JSON.createObjectNode().put("documentId", id).put("title", file.path("name").asText());
    // Content starts with a paragraph at index 1; a real Docs body begins with a section break
    // spanning index 0 to 1, which is left out here.
    ArrayNode content = doc.putObject("body").putArray("content");
    int index = 1;
    for (String line : new String(content(id), StandardCharsets.UTF_8).split("(?<=\n)")) {
      ObjectNode element = content.addObject().put("startIndex", index).put("endIndex", index + line.length());
      element.putObject("paragraph").putArray("elements").addObject().putObject("textRun").put("content", line);
      index += line.length();
    }
    return Reply.json(200, doc);
  }
}
