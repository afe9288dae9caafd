package GarmeVik;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Sends one request per query and turns each returned element into a row. Fields are reset per
 * sendRequest, so one instance serves one query at a time.
 */
public class DriveConnector implements RowProcessor, QueryExecutor {

    private Hashtable hashtable = new Hashtable();
    private TableSchema schema;
    private QueryStatement settings;
    private String entityName;
    private Vector<ColumnInfo> arrayFields = new Vector<>();

    @Override
    public void sendRequest(DriveConnection connection, QueryContext context, ResultContext result) throws DriveException {
        RowWriter row = result.getRowWriter();
        String requestUrl = "";
        String requestMethod = "";
        ResponseHandler requestBuilder = null;
        entityName = context.getStatement().getTableName();
        settings = context.getStatement();
        schema = SchemaHelper.getSchema(row, entityName);
        arrayFields = DriveRequests.arrayFields(schema);
        String jsonData = "";
        // Activities use the Drive Activity API, which takes a POST with a JSON body; every other
        // entity is a GET whose parameters live in the URL, so jsonData stays empty.
        if (StringUtil.equalsIgnoreCase(entityName, "Activities")) {
            requestUrl = "https://driveactivity.googleapis.com/v2/activity:query";
            requestMethod = "POST";
            ActivityQueryBuilder activityQuery = new ActivityQueryBuilder(settings, schema, false);
            // The page token from the previous page continues the same activity query.
            activityQuery.setPageToken(result.getPageToken());
            activityQuery.build();
            jsonData = activityQuery.buildRequestJson();
            requestBuilder = (new ActivityResponse(row, schema, settings)).responseHandler;
        } else {
            DriveQueryBuilder queryBuilder = DriveRequests.buildRequest(connection, context, result);
            // For non-activity entities the page token is passed as the drive id hint instead.
            queryBuilder.setDriveIdHint(result.getPageToken());
            queryBuilder.build();
            requestUrl = queryBuilder.getUrl();
            requestMethod = "GET";
            // Without a filter there is no single file to ask about, so permissions are fetched
            // for every file through a batch and the normal request is skipped.
            if (StringUtil.equalsIgnoreCase(entityName, "Permissions") && settings.getFilter() == null) {
                (new PermissionsBatch(queryBuilder.getUrl(), schema)).initialize(connection, context, result);
                return;
            }
            DriveRequests.applyElementMap(row, entityName, queryBuilder);
            requestBuilder = RequestFactory.createHandler(row, this, queryBuilder.getIdLookup());
        }
        RequestUrl baseUrl = RequestFactory.createUrl(connection, requestUrl);
        ApiRequest request = new ApiRequest(baseUrl, requestBuilder);
        request.setBody(jsonData);
        request.send(requestMethod);
    }

    @Override
    public void processResponse(RowWriter row) throws DriveException {
        RowData jsonElement = row.currentRow();
        HashMap<String, String> jsonObj = jsonElement.getValues();
        // Shadows the field of the same name: here it holds the keys of the current element, not
        // the schema's array columns.
        Vector<String> arrayFields = jsonElement.getKeys();
        SchemaHelper.mapInternalNames(jsonObj, schema, "other:internalname");
        if (RequestFactory.isFileEntity(entityName)) {
            String mimeType = jsonElement.get("mimeType");
            // Items whose mime type does not belong to the entity are dropped before any value is
            // written or the row committed.
            if (!isAllowedMimeType(mimeType)) {
                return;
            }
            if (StringUtil.equalsIgnoreCase(entityName, "Files")) {
                // Files rows get Folder set to true or false by testing the mime type against the
                // Folders type.
                String isFolder = StringUtil.valueOf(StringUtil.matches(mimeType, MimeTypes.forEntity("Folders")));
                row.setValue("Folder", isFolder);
            }
            fillMultiValueFields(jsonElement);
        }
        if (StringUtil.equalsIgnoreCase(entityName, "Drives")) {
            String driveId = jsonElement.get("Id");
            row.setValue("ItemURL", "https://drive.google.com/drive/folders/" + driveId);
        }
        // Reply elements without an id produce no row.
        if (hasEmptyReplyId(jsonElement)) {
            return;
        }
        if (DriveRequests.isCommentList(entityName)) {
            addCommentIds(row, jsonElement);
        }
        // The column map is built from the first element only and reused for later rows, since the
        // hashtable stays filled for the instance's life.
        if (hashtable.size() == 0) {
            SchemaHelper.buildColumnMap(jsonObj, schema, settings, hashtable);
        }
        SchemaHelper.applyColumnMap(jsonObj, arrayFields, hashtable);
        // Checked after values are mapped but before commit, so an incomplete search fails the
        // query instead of returning a partial row set silently.
        String incompleteSearch = jsonElement.get("incompleteSearch");
        if (StringUtil.toBoolean(incompleteSearch, false)) {
            throw DriveErrors.create("The search was incomplete because all corpora couldn't be searched. This often occurs when searching across all drives. Try setting SupportsAllDrives connection property to false to limit the search to the user's drive.");
        }
        row.commitRow();
    }

    /**
     * Rows get an encoded Id, while the raw id is kept in OriginalReplyId or OriginalCommentId; a
     * reply with a comment id also gets the encoded CommentId.
     */
    private void addCommentIds(RowWriter row, RowData jsonElement) throws DriveException {
        String id = jsonElement.get("id");
        String commentId = jsonElement.get("commentid");
        row.setValue("Id", IdEncoder.encodeId(id));
        row.setValue(StringUtil.equalsIgnoreCase(entityName, "Replies") ? "OriginalReplyId" : "OriginalCommentId", id);
        if (StringUtil.equalsIgnoreCase(entityName, "Replies") && !StringUtil.isEmpty(commentId)) {
            row.setValue("CommentId", IdEncoder.encodeId(commentId));
        }
    }

    // Entities without their own mime type accept every item.
    private boolean isAllowedMimeType(String mimeType) {
        String[] arrayOfString = MimeTypes.entityNames();
        byte b = 0;
        int i = arrayOfString.length;
        while (b < i) {
            String s = arrayOfString[b];
            if (StringUtil.equalsIgnoreCase(entityName, s)) {
                return StringUtil.matches(mimeType, MimeTypes.forEntity(s));
            }
            b++;
        }
        return true;
    }

    private boolean hasEmptyReplyId(RowData jsonElement) throws DriveException {
        if (StringUtil.equalsIgnoreCase(entityName, "Replies")) {
            String id = jsonElement.get("id");
            return StringUtil.isEmpty(id);
        }
        return false;
    }

    /**
     * Joins the elements of each array column into one comma separated value, e.g. elements "a"
     * and "b" give "a,b". Columns with no elements, or only empty text, keep their value.
     */
    private void fillMultiValueFields(RowData jsonElement) throws DriveException {
        for (ColumnInfo field : arrayFields) {
            String jsonPath = field.getProperty("other:internalname");
            String columnjsonPath = StringUtil.coalesce(jsonPath, field.getName());
            StringBuilder fieldValue = new StringBuilder();
            String[] jsonSplit = StringUtil.split(columnjsonPath, ".");
            int i = 0;
            // Stops at the first missing index, so elements after a gap are not read.
            while (jsonElement.count(indexedName(jsonSplit, i)) > 0) {
                // Path of the i-th array element
                String newColumnjsonPath = indexedName(jsonSplit, i);
                String value = jsonElement.get(newColumnjsonPath);
                if (i > 0) {
                    fieldValue.append(",");
                }
                fieldValue.append(value);
                i++;
            }
            if (!StringUtil.isEmpty(fieldValue.toString())) {
                jsonElement.set(field.getName(), fieldValue.toString());
            }
        }
    }

    // Generates a json path with an index after the first segment. For example,
    // with "path.to.array" and index of 0, it builds "path.0.to.array" before normalizing it.
    private String indexedName(String[] jsonSplit, int index) {
        StringBuilder result = new StringBuilder(jsonSplit[0]);
        result.append(".").append(index);
        for (int i = 1; i < jsonSplit.length; i++) {
            result.append(".").append(jsonSplit[i]);
        }
        return StringUtil.normalize(result.toString());
    }


    /**
     * Lists permissions for every file using batched requests, following each file's page token
     * until its permissions run out.
     */
    static class PermissionsBatch extends BatchRequest {
        private final String baseUrl;
        private final TableSchema columns;
        private final ArrayList<String> pendingFileIds;
        private final HashMap<Integer, String> fileIdsByIndex;

        private final HashMap<String, String> pageTokens;
        private int nextIndex;

        public PermissionsBatch(String baseUrl, TableSchema columns) {
            this.baseUrl = baseUrl;
            this.columns = columns;
            this.pendingFileIds = new ArrayList<>();

            this.pageTokens = new HashMap<>();
            this.fileIdsByIndex = new HashMap<>();
            this.nextIndex = 0;
        }

        @Override
        public void initialize(DriveConnection connection, QueryContext context, ResultContext result) throws DriveException {

            // All file ids are loaded up front; each becomes one request.
            for (RowData file : QueryRunner.executeQuery("SELECT Id FROM Files", connection)) {
                pendingFileIds.add(file.get("id"));
            }
            super.initialize(connection, context, result);
        }

        @Override
        public List<BatchRequestItem> nextRequests() throws DriveException {
            List<BatchRequestItem> batch = new ArrayList<>();
            while (!pendingFileIds.isEmpty() && batch.size() < batchSize) {
                String fileId = pendingFileIds.get(0);
                pendingFileIds.remove(0);
                // The index ties the batch response back to its file id, since responses carry
                // only the item id.
                int id = nextIndex++;
                fileIdsByIndex.put(id, fileId);

                BatchRequestItem item = new BatchRequestItem(id);
                item.path = buildUrl(fileId);
                item.method = "GET";
                batch.add(item);
            }
            return batch;
        }

        @Override
        public void handleResponse(BatchRequestItem item, BatchResponse response) throws DriveException {
            String fileId = fileIdsByIndex.get(item.id);
            // An empty body yields no rows and no further page for that file.
            if (StringUtil.isEmpty(response.body)) {
                return;
            }

            try {
                JsonPathReader read = new JsonPathReader();
                read.load(response.body);
                read.parse();

                if (read.hasPath("/json/permissions")) {
                    read.select("/json/permissions");
                    int count = read.childCount();
                    // Permission elements are addressed from 1, matching the "[i]" paths built in
                    // copyPermissionFields.
                    for (int i = 1; i <= count; i++) {
                        RowData row = callback.currentRow();
                        copyPermissionFields(row, read, fileId, i);
                        callback.commitRow();
                    }
                }

                if (read.hasPath("/json/nextPageToken")) {
                    read.select("/json/nextPageToken");
                    String pageToken = read.getText();
                    if (!StringUtil.isEmpty(pageToken)) {
                        String encoded = StringUtil.decode(pageToken, true);
                        pageTokens.put(fileId, encoded);
                        // The file is queued again so a later batch fetches its next page with the
                        // stored token.
                        pendingFileIds.add(fileId);
                    }
                }
            } catch (Exception e) {
                throw DriveErrors.wrap(e, "Failed to parse batch response for file {0}", fileId);
            }
        }

        @Override
        public boolean hasMoreBatches() {
            return !pendingFileIds.isEmpty();
        }

        private String buildUrl(String id) {
            String encoded = StringUtil.replaceParameter(baseUrl, "FileId", id);
            // A stored token is appended as pageToken, with "&" when the URL already has a query
            // string.
            String token = pageTokens.get(id);
            if (!StringUtil.isEmpty(token)) {
                encoded = encoded + (encoded.contains("?") ? "&" : "?") + "pageToken=" + token;
            }
            return encoded;
        }

        private void copyPermissionFields(RowData row, JsonPathReader read, String fileId, int index) throws Exception {
            for (int i = 0; i < columns.columnCount(); i++) {
                ColumnInfo column = columns.getColumn(i);
                String columnName = column.getName();
                String internalName = StringUtil.isEmpty(column.getProperty("other:internalname")) ? columnName : column.getProperty("other:internalname");
                // ResourceId is not in the response; it is filled from the file id the request was
                // made for.
                if (StringUtil.equalsIgnoreCase(internalName, "ResourceId")) {
                    row.set(columnName, fileId);
                    continue;
                }
                String path = "/json/permissions/[" + index + "]/" + internalName;
                if (!read.hasPath(path)) {
                    continue;
                }

                read.select(path);
                String value = read.getText();
                if (!StringUtil.isEmpty(value)) {
                    row.set(columnName, StringUtil.decode(value, true));
                }
            }
        }
    }

}
