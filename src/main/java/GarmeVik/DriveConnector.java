/*
 * Builds and sends one HTTP request for the queried table and turns each returned row into an
 * output row. sendRequest chooses one of three routes: Activities posts a JSON filter, Permissions
 * without a filter runs a batch over every file, and other tables send a GET list request. For the
 * GET route, the response handler is made with this connector, so processResponse then runs once
 * per returned element. sendRequest sets entityName, schema, settings, arrayFields and
 * givenValues, and processResponse reads them, so each request must go through sendRequest before
 * its rows arrive.
 */
package GarmeVik;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class DriveConnector implements RowProcessor, QueryExecutor {

    /**
     * Maps response keys to output columns. It is built from the first row of a request and then
     * reused for the remaining rows.
     */
    private Hashtable columnMap = new Hashtable();
    private ConnectionInfo schema;
    private ApiRequest settings;
    private String entityName;
    /**
     * Schema columns whose values are arrays. fillMultiValueFields joins the values of each one
     * into a single comma-separated value.
     */
    private Vector<ColumnDefinition> arrayFields = new Vector<>();
    // The path parameters that the WHERE gave and that are columns too (FileId, ResourceId, CommentId).
    private final List<QueryParameter> givenValues = new ArrayList<>();

    /**
     * Sets the table name, statement and schema first, because both the chosen route and the later
     * processResponse calls depend on them.
     */
    @Override
    public void sendRequest(QueryOptions connection, QueryContext context, ResultContext result) throws DefinitionException {
        RowWriter row = result.getRowWriter();
        String requestUrl = "";
        String requestMethod = "";
        ResponseHandler responseHandler = null;
        entityName = context.getStatement().getTableName();
        settings = context.getStatement();
        schema = SchemaHelper.getSchema(row, entityName);
        arrayFields = QueryParams.arrayFields(schema);
        columnMap.clear();
        String jsonData = "";
        // Activities rows go to the handler that ActivityResponse builds rather than to
        // processResponse, so this route does not refresh givenValues.
        if (StringUtils.equalsIgnoreCase(entityName, "Activities")) {
            requestUrl = "https://driveactivity.googleapis.com/v2/activity:query";
            requestMethod = "POST";
            ActivitiesFilterBuilder activityQuery = new ActivitiesFilterBuilder(settings, schema, false);
            activityQuery.setPageToken(result.getPageToken());
            activityQuery.build();
            jsonData = activityQuery.buildRequestJson();
            responseHandler = (new ActivityResponse(row, schema, settings)).responseHandler;
        } else {
            DriveQueryBuilder queryBuilder = QueryParams.buildRequest(connection, context, result);
            // The page token from the previous page continues the same listing.
            queryBuilder.setPageToken(result.getPageToken());
            queryBuilder.build();
            requestUrl = queryBuilder.getUrl();
            requestMethod = "GET";
            // With no filter there is no file to ask about, so PermissionsBatch lists the
            // permissions of every file in batches. The return skips the single request below.
            if (StringUtils.equalsIgnoreCase(entityName, "Permissions") && settings.getFilter() == null) {
                (new PermissionsBatch(queryBuilder.getUrl(), schema)).initialize(connection, context, result);
                return;
            }
            // Keeps only parameters whose column is marked as both a path parameter and a mirror.
            // processResponse copies these values into rows whose response left the field empty.
            givenValues.clear();
            for (QueryParameter parameter : queryBuilder.getParameters()) {
                ColumnDefinition column = schema.findColumn(parameter.name, null);
                if (column != null && StringUtils.toBoolean(column.getProperty("other:ispathparameter"), false)
                        && StringUtils.toBoolean(column.getProperty("other:mirror"), false)) {
                    givenValues.add(parameter);
                }
            }
            QueryParams.applyElementMap(row, entityName, queryBuilder);
            responseHandler = RequestFactory.createHandler(row, this, queryBuilder.getIdLookup());
        }
        // jsonData stays empty on the GET route, so only the Activities route sends a body.
        RequestUrl baseUrl = RequestFactory.createUrl(connection, requestUrl);
        HttpRequest request = new HttpRequest(baseUrl, responseHandler);
        request.setBody(jsonData);
        request.send(requestMethod);
    }

    @Override
    public void processResponse(RowWriter row) throws DefinitionException {
        RowData jsonElement = row.currentRow();
        // Given values are filled in before the internal names and the column map are applied, so
        // they go through the same mapping as values from the response.
        for (QueryParameter given : givenValues) {
            if (StringUtils.isEmpty(jsonElement.get(given.name))) {
                jsonElement.set(given.name, given.value);
            }
        }
        HashMap<String, String> jsonObj = jsonElement.getValues();
        Vector<String> keys = jsonElement.getKeys();
        SchemaHelper.mapInternalNames(jsonObj, schema, "other:internalname");
        // File rows whose mime type does not fit the entity return here without commitRow, so they
        // are dropped from the result.
        if (FileEntities.isFileEntity(entityName)) {
            String mimeType = jsonElement.get("mimeType");
            if (!isAllowedMimeType(mimeType)) {
                return;
            }
            if (StringUtils.equalsIgnoreCase(entityName, "Files")) {
                // Folder is "true" only when the item's mime type matches the Folders type, so one
                // Files listing can tell files and folders apart.
                String isFolder = String.valueOf(StringUtils.matches(mimeType, MimeTypes.forEntity("Folders")));
                row.setValue("Folder", isFolder);
            }
            fillMultiValueFields(jsonElement);
        }
        if (StringUtils.equalsIgnoreCase(entityName, "Drives")) {
            String driveId = jsonElement.get("Id");
            row.setValue("ItemURL", "https://drive.google.com/drive/folders/" + driveId);
        }
        // A reply with no id returns before commitRow, so it produces no row.
        if (hasEmptyReplyId(jsonElement)) {
            return;
        }
        if (QueryParams.isCommentList(entityName)) {
            addCommentIds(row, jsonElement);
        }
        // The column map is built from the first element of a request and reused for its later
        // rows; sendRequest empties it for the next request, which may be of another table.
        if (columnMap.size() == 0) {
            SchemaHelper.buildColumnMap(jsonObj, schema, settings, columnMap);
        }
        SchemaHelper.applyColumnMap(jsonObj, keys, columnMap);
        // When the response reports an incomplete search, an error is raised instead of returning
        // partial rows.
        String incompleteSearch = jsonElement.get("incompleteSearch");
        if (StringUtils.toBoolean(incompleteSearch, false)) {
            throw ErrorFactory.create("The search was incomplete because all corpora couldn't be searched. This often occurs when searching across all drives. Try setting SupportsAllDrives connection property to false to limit the search to the user's drive.");
        }
        row.commitRow();
    }

    /**
     * Id gets the encoded form of the raw id, and the raw id is kept in OriginalReplyId for
     * Replies or OriginalCommentId otherwise. Replies also get an encoded CommentId when the
     * parent id is present.
     */
    private void addCommentIds(RowWriter row, RowData jsonElement) throws DefinitionException {
        String id = jsonElement.get("id");
        String commentId = jsonElement.get("commentid");
        row.setValue("Id", IdEncoder.encodeId(id));
        row.setValue(StringUtils.equalsIgnoreCase(entityName, "Replies") ? "OriginalReplyId" : "OriginalCommentId", id);
        if (StringUtils.equalsIgnoreCase(entityName, "Replies") && !StringUtils.isEmpty(commentId)) {
            row.setValue("CommentId", IdEncoder.encodeId(commentId));
        }
    }

    // Entities without their own mime type accept every item.
    private boolean isAllowedMimeType(String mimeType) {
        // The first entity name that matches decides the result. Entities not in the list fall
        // through and return true.
        for (String s : MimeTypes.entityNames()) {
            if (StringUtils.equalsIgnoreCase(entityName, s)) {
                return StringUtils.matches(mimeType, MimeTypes.forEntity(s));
            }
        }
        return true;
    }

    private boolean hasEmptyReplyId(RowData jsonElement) throws DefinitionException {
        if (StringUtils.equalsIgnoreCase(entityName, "Replies")) {
            String id = jsonElement.get("id");
            return StringUtils.isEmpty(id);
        }
        return false;
    }

    /**
     * For each array column, reads elements 0, 1, 2 and so on until the indexed path has no
     * entries. For example, owners.0.emailAddress = "a" and owners.1.emailAddress = "b" set the
     * owners column to "a,b". When no element is found the column is left unchanged.
     */
    private void fillMultiValueFields(RowData jsonElement) throws DefinitionException {
        for (ColumnDefinition field : arrayFields) {
            String jsonPath = field.getProperty("other:internalname");
            String columnPath = StringUtils.coalesce(jsonPath, field.getName());
            StringBuilder fieldValue = new StringBuilder();
            String[] jsonSplit = StringUtils.split(columnPath, ".");
            int i = 0;
            while (jsonElement.count(indexedName(jsonSplit, i)) > 0) {
                // The i-th array element
                String value = jsonElement.get(indexedName(jsonSplit, i));
                if (i > 0) {
                    fieldValue.append(",");
                }
                fieldValue.append(value);
                i++;
            }
            if (!StringUtils.isEmpty(fieldValue.toString())) {
                jsonElement.set(field.getName(), fieldValue.toString());
            }
        }
    }

    // Generates a json path with an index after the first segment. For example,
    // with "path.to.array" and index of 0, it builds "path.0.to.array" before normalizing it.
    private String indexedName(String[] jsonSplit, int index) {
        // With a single segment such as "tags", the result is "tags.0".
        StringBuilder result = new StringBuilder(jsonSplit[0]);
        result.append(".").append(index);
        for (int i = 1; i < jsonSplit.length; i++) {
            result.append(".").append(jsonSplit[i]);
        }
        return StringUtils.normalize(result.toString());
    }


    /**
     * Lists permissions file by file. initialize collects every file id, nextRequests takes ids
     * from the front of the queue, and handleResponse writes the rows. A file that returns a
     * next-page token goes back onto the queue, and batching continues while the queue is not
     * empty.
     */
    static class PermissionsBatch extends BatchRequest {
        private final String baseUrl;
        private final ConnectionInfo columns;
        /**
         * Queue of file ids still to request, including files added back for their next page.
         */
        private final ArrayList<String> pendingFileIds;
        /**
         * Maps the id of each batch item back to its file, because responses come back keyed by
         * item id.
         */
        private final HashMap<Integer, String> fileIdsByIndex;

        /**
         * The latest page token for each file. buildUrl adds it to that file's next request.
         */
        private final HashMap<String, String> pageTokens;
        private int nextIndex;

        public PermissionsBatch(String baseUrl, ConnectionInfo columns) {
            this.baseUrl = baseUrl;
            this.columns = columns;
            this.pendingFileIds = new ArrayList<>();

            this.pageTokens = new HashMap<>();
            this.fileIdsByIndex = new HashMap<>();
            this.nextIndex = 0;
        }

        @Override
        public void initialize(QueryOptions connection, QueryContext context, ResultContext result) throws DefinitionException {

            // All file ids are gathered before super.initialize, because the batches draw from
            // this list.
            for (RowData file : QueryRunner.executeQuery("SELECT Id FROM Files", connection)) {
                pendingFileIds.add(file.get("id"));
            }
            super.initialize(connection, context, result);
        }

        @Override
        public List<BatchRequestItem> nextRequests() throws DefinitionException {
            List<BatchRequestItem> batch = new ArrayList<>();
            // Each batch holds at most batchSize items. For example, with batchSize 100 and 250
            // files, the batches hold 100, 100 and 50 items.
            while (!pendingFileIds.isEmpty() && batch.size() < batchSize) {
                String fileId = pendingFileIds.get(0);
                pendingFileIds.remove(0);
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
        public void handleResponse(BatchRequestItem item, BatchResponse response) throws DefinitionException {
            String fileId = fileIdsByIndex.get(item.id);
            // An empty body gives no rows and no next page, so that file is finished.
            if (StringUtils.isEmpty(response.body)) {
                return;
            }

            try {
                JsonPathReader read = new JsonPathReader();
                read.load(response.body);
                read.parse();

                if (read.hasPath("/json/permissions")) {
                    read.select("/json/permissions");
                    int count = read.childCount();
                    // Permission indexes in the reader path start at 1, so the loop runs from 1 to
                    // count.
                    for (int i = 1; i <= count; i++) {
                        RowData row = callback.currentRow();
                        copyPermissionFields(row, read, fileId, i);
                        callback.commitRow();
                    }
                }

                if (read.hasPath("/json/nextPageToken")) {
                    read.select("/json/nextPageToken");
                    String pageToken = read.getText();
                    if (!StringUtils.isEmpty(pageToken)) {
                        // The file goes to the back of the queue, so its next page is requested in
                        // a later batch, and hasMoreBatches stays true until then.
                        pageTokens.put(fileId, StringUtils.decode(pageToken, true));
                        pendingFileIds.add(fileId);
                    }
                }
            } catch (Exception e) {
                // Any parse failure is reported together with the file id that caused it.
                throw ErrorFactory.wrap(e, "Failed to parse batch response for file {0}", fileId);
            }
        }

        @Override
        public boolean hasMoreBatches() {
            return !pendingFileIds.isEmpty();
        }

        private String buildUrl(String id) {
            String url = StringUtils.replaceParameter(baseUrl, "FileId", id);
            String token = pageTokens.get(id);
            if (!StringUtils.isEmpty(token)) {
                // Uses "&" when the URL already has a query string and "?" otherwise.
                url = url + (url.contains("?") ? "&" : "?") + "pageToken=" + token;
            }
            return url;
        }

        /**
         * The ResourceId column takes the file id, because a permission entry in the response does
         * not carry it. Other columns are read from the permission at the given index, and a path
         * that is missing or empty leaves the column unset.
         */
        private void copyPermissionFields(RowData row, JsonPathReader read, String fileId, int index) throws Exception {
            for (int i = 0; i < columns.size(); i++) {
                ColumnDefinition column = columns.getColumn(i);
                String columnName = column.getName();
                String internalName = StringUtils.isEmpty(column.getProperty("other:internalname")) ? columnName : column.getProperty("other:internalname");
                if (StringUtils.equalsIgnoreCase(internalName, "ResourceId")) {
                    row.set(columnName, fileId);
                    continue;
                }
                String path = "/json/permissions/[" + index + "]/" + internalName;
                if (!read.hasPath(path)) {
                    continue;
                }

                read.select(path);
                String value = read.getText();
                if (!StringUtils.isEmpty(value)) {
                    row.set(columnName, StringUtils.decode(value, true));
                }
            }
        }
    }

}
