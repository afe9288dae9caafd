package GarmeVik;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

/**
 * The stored procedures that move a file's content: DownloadFile (to LocalFile, to the FileStream
 * given, or as FileData; Google formats exported as FileFormat), UploadFile and UpdateResource
 * (from LocalFile, FileData or Content, with the file's metadata; in chunks of ChunkSize MB when
 * it is given).
 */
public class DriveTransferCommand extends BaseCommand {
  private static final String UPLOAD = "https://www.googleapis.com/upload/drive/v3/files";

  @Override
  public void execute(CommandRequest request) throws DefinitionException {
    initialize(request);
    try {
      if (request.getProcedure().equalsIgnoreCase("DownloadFile")) {
        download(request);
      } else {
        upload(request);
      }
    } catch (IOException e) {
      throw ErrorFactory.wrap(e);
    }
    request.setResult("Success", "true");
    request.finish();
  }

  private void download(CommandRequest request) throws DefinitionException, IOException {
    String file = DriveRequestFactory.BASE + "files/" + StringUtils.urlEncode(request.getParam("Id"));
    String url = !StringUtils.isEmpty(request.getParam("RevisionId")) ? file + "/revisions/" + StringUtils.urlEncode(request.getParam("RevisionId")) + "?alt=media"
        : !StringUtils.isEmpty(request.getParam("FileFormat")) ? file + "/export?mimeType=" + StringUtils.urlEncode(request.getParam("FileFormat"))
        : file + "?alt=media";
    HttpRequest http = FileEntities.create(context, url);
    http.send("GET");
    String localFile = request.getParam("LocalFile");
    if (!StringUtils.isEmpty(localFile)) {
      Path path = Path.of(localFile);
      if (Files.exists(path) && !StringUtils.toBoolean(request.getParam("Overwrite"), false)) {
        throw ErrorFactory.create("The file '{0}' exists: set Overwrite to replace it.", localFile);
      }
      Files.write(path, http.responseBytes);
    } else if (request.getObject("FileStream") instanceof OutputStream) {
      OutputStream stream = (OutputStream) request.getObject("FileStream");
      stream.write(http.responseBytes);
      stream.flush();
    } else {
      String encoding = request.getParam("Encoding");
      request.setResult("FileData", StringUtils.isEmpty(encoding) || encoding.equalsIgnoreCase("BASE64")
          ? Base64.getEncoder().encodeToString(http.responseBytes) : new String(http.responseBytes, Charset.forName(encoding)));
    }
  }

  /** The content given: of LocalFile, FileData (in its Encoding, BASE64 unless said) or the Content stream; null for none. */
  private static byte[] content(CommandRequest request) throws IOException {
    if (!StringUtils.isEmpty(request.getParam("LocalFile"))) {
      return Files.readAllBytes(Path.of(request.getParam("LocalFile")));
    }
    if (request.getParam("FileData") != null) {
      String encoding = request.getParam("Encoding");
      return StringUtils.isEmpty(encoding) || encoding.equalsIgnoreCase("BASE64") ? Base64.getDecoder().decode(request.getParam("FileData"))
          : request.getParam("FileData").getBytes(Charset.forName(encoding));
    }
    return request.getObject("Content") instanceof InputStream ? ((InputStream) request.getObject("Content")).readAllBytes() : null;
  }

  private void upload(CommandRequest request) throws DefinitionException, IOException {
    boolean update = request.getProcedure().equalsIgnoreCase("UpdateResource");
    String id = request.getParam("Id");
    byte[] content = content(request);
    String name = request.getParam("Name");
    if (StringUtils.isEmpty(name) && !update && !StringUtils.isEmpty(request.getParam("LocalFile"))) {
      name = Path.of(request.getParam("LocalFile")).getFileName().toString();
    }
    String[][] fields = {{"name", name, "SET"}, {"description", request.getParam("Description"), "SET"},
        {"starred", request.getParam("Starred"), "BOOLEAN"}, {"mimeType", request.getParam("MIMEType"), "SET"},
        {"copyRequiresWriterPermission", request.getParam("CopyRequiresWriterPermission"), "BOOLEAN"}};
    for (String[] field : fields) {
      if (!StringUtils.isEmpty(field[1])) {
        body.set("/json/" + field[0], field[1], JsonOperation.valueOf(field[2]));
      }
    }
    if (!update) {
      setParents(request.getParam("ParentIds"));
    }
    HttpRequest http;
    if (content == null) {
      if (!update) {
        throw ErrorFactory.create("UploadFile needs its content: LocalFile, FileData or Content.");
      }
      http = FileEntities.create(context, DriveRequestFactory.BASE + "files/" + StringUtils.urlEncode(id) + "?supportsAllDrives=true");
      http.setBody(body.toString());
    } else if (StringUtils.toInt(request.getParam("ChunkSize"), 0) > 0 && content.length > 0) {
      // A resumable upload: a session for the metadata, then the content in chunks of ChunkSize MB.
      HttpRequest start = FileEntities.create(context, UPLOAD + (StringUtils.isEmpty(id) ? "" : "/" + StringUtils.urlEncode(id))
          + "?uploadType=resumable&supportsAllDrives=true");
      start.setBody(body.toString());
      start.setHeader("X-Upload-Content-Type", StringUtils.coalesce(request.getParam("MIMEType"), "application/octet-stream"));
      start.send(StringUtils.isEmpty(id) ? "POST" : "PATCH");
      int chunk = StringUtils.toInt(request.getParam("ChunkSize"), 0) * 1024 * 1024;
      http = null;
      for (int from = 0; from < content.length; from += chunk) {
        int to = Math.min(from + chunk, content.length);
        http = FileEntities.create(context, start.getResponseHeader("Location"));
        http.setHeader("Content-Range", "bytes " + from + "-" + (to - 1) + "/" + content.length);
        http.setContentType(StringUtils.coalesce(request.getParam("MIMEType"), "application/octet-stream"));
        http.setBody(java.util.Arrays.copyOfRange(content, from, to));
        http.send("PUT");
      }
      request.setResult("Id", new JsonResponse(http.responseBody).get("id"));
      return;
    } else {
      // The metadata and the content in one multipart/related request.
      String boundary = "part_" + StringUtils.newGuid();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      out.write(("--" + boundary + "\r\nContent-Type: application/json; charset=UTF-8\r\n\r\n" + body + "\r\n--" + boundary
          + "\r\nContent-Type: " + StringUtils.coalesce(request.getParam("MIMEType"), "application/octet-stream") + "\r\n\r\n")
          .getBytes(StandardCharsets.UTF_8));
      out.write(content);
      out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
      http = FileEntities.create(context, UPLOAD + (StringUtils.isEmpty(id) ? "" : "/" + StringUtils.urlEncode(id)) + "?uploadType=multipart&supportsAllDrives=true");
      http.setContentType("multipart/related; boundary=" + boundary);
      http.setBody(out.toByteArray());
    }
    http.send(StringUtils.isEmpty(id) ? "POST" : "PATCH");
    request.setResult("Id", new JsonResponse(http.responseBody).get("id"));
  }

  @Override
  public void handleResult(CommandRequest request) {
  }
}
