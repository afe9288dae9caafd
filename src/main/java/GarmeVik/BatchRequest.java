/*
 * Sends queued HTTP requests to the Drive batch endpoint as multipart bodies and hands each parsed
 * sub-response back to subclass code. initialize reads the batching and retry settings, then
 * loops. In each round nextRequests supplies items and sendBatches cuts them into chunks of at
 * most batchSize. sendHttpBatch stores each chunk in pendingRequests and runs a RetryingExecutor
 * over this object, and execute fills responseBody and contentType, which are split into
 * BatchResponse objects. Each response is skipped, passed to handleResponse, queued for retry or
 * turned into an error; retried items go back to the front of the queue.
 */
package GarmeVik;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * BatchRequest submits queued Drive requests in batches.
 */
public abstract class BatchRequest implements QueryOperation, RetryableRequest {

	/**
	 * One sub-request of a batch; its id is sent as the part's Content-ID so the matching response
	 * part can be paired with it.
	 */
	public static class BatchRequestItem {
		public final int id;
		public String method;
		public String path;
		public String body;
		public HashMap<String, String> headers = new HashMap<String, String>();
		/**
		 * Rejects negative ids, so zero and up are valid; parseResponsePart depends on this range
		 * because it uses -1 to mean an id that could not be parsed.
		 */
		public BatchRequestItem(int contentId) throws DefinitionException {
			if (contentId < 0){
				throw ErrorFactory.create("Invalid Content-ID '{0}': must be zero or a positive integer.", contentId);
			}
			id = contentId;
		}
		/**
		 * Renders the item as an embedded HTTP/1.1 message: the request line, a Content-ID of the
		 * form request-<id> (id 3 gives request-3), the remaining headers, a blank line and the
		 * body if there is one.
		 */
		public String toHttpMessage(){
			StringBuilder message = new StringBuilder();
			message.append(method).append(" ").append(path).append(" ").append("HTTP/1.1").append("\r\n");
			message.append("Content-ID").append(": ").append("request-").append(StringUtils.intToString(id)).append("\r\n");
			if (headers.size() > 0) {
				for(String header : StringUtils.getKeys(headers)) {
					// Content-ID is always written from the id above, so a header of that name is
					// dropped to avoid sending it twice.
					if (header.equals("Content-ID")) continue;
					message.append(header).append(": ").append(headers.get(header)).append("\r\n");
				}
			}
			// A blank line ends the headers, with or without extra headers and a body.
			message.append("\r\n");
			if (!StringUtils.isEmpty(body)) {
				message.append(body);
			}		
			return message.toString();
		}
	}
	
	/**
	 * Parsed result of one part of the multipart reply; statusCode stays 0 when the part has no
	 * HTTP status line.
	 */
	public static class BatchResponse {
		public final int contentId;
		public int statusCode;
		public String statusMessage;
		public String body;
		public BatchResponse(int id) {
			this.contentId = id;
		}
		public boolean isSuccess() {
			// Only 200 and 204 count as success; any other code, including 0, goes through the
			// skip, retry and error checks in sendBatches.
			return statusCode == 200 || statusCode == 204;
		}
		/**
		 * Prefers the body, then the status text, so the text checks in isRetryable and
		 * isSkippable see the response body whenever one exists.
		 */
		public String getErrorMessage() {
			if (!StringUtils.isEmpty(body)) return body;
			if (!StringUtils.isEmpty(statusMessage)) return statusMessage;
			return "Unknown error";
		}
	}
	
	private static final String BatchUrl = "https://www.googleapis.com/batch/drive/v3";
	// take batches of at most batchSize elements
	protected int batchSize;
	// wait before retrying
	protected int retryWaitTime;
	// double the wait time after each retry when no wait time is configured
	protected boolean exponentialBackoff;
	// max number of retries for failing requests
	protected int maxRetries;
	
	protected QueryOptions context;
	// where the rows of handled responses go
	protected RowWriter callback;
	protected Session session;
	private List<BatchRequestItem> pendingRequests;
	private String responseBody;
	private String contentType;
	protected int retryCount;
	
	public BatchRequest() {
	}
	
	@Override
	public void initialize(QueryOptions context, QueryContext source, ResultContext result) throws DefinitionException {
		this.context = context;
		this.callback = result.getRowWriter();
		this.session = result.getSession();
		// BatchSize is read directly with a default of 100, while the other two settings go
		// through getIntSetting, where -1 means unset.
		this.batchSize = context.getInt("BatchSize", 100);
		this.retryWaitTime = getIntSetting(context, "RetryWaitTime", 2000);
		// Backoff grows only when RetryWaitTime was not given; an explicit value gives a fixed
		// wait between retries.
		this.exponentialBackoff = context.getInt("RetryWaitTime", -1) == -1;
		this.maxRetries = getIntSetting(context, "MaximumRequestRetries", 4);
		this.retryCount = 0;

		// Work starts inside initialize, so every field above must be set before this call reaches
		// nextRequests and handleResponse.
		processAllBatches();
	}
	
	// override to return a list of http request items
	public abstract List<BatchRequestItem> nextRequests() throws DefinitionException;

	// override to handle individual request result
	public abstract void handleResponse(BatchRequestItem request, BatchResponse response) throws DefinitionException;

	/**
	 * Returning false makes processAllBatches run a single round; a subclass overrides this to ask
	 * for another call to nextRequests.
	 */
	public boolean hasMoreBatches() {
		return false;
	}
	
	private void processAllBatches() throws DefinitionException {
		boolean hasMore = false;
		// The do-while asks for requests at least once, and an empty list skips sending but still
		// checks hasMoreBatches.
		do {
			List<BatchRequestItem> requests = nextRequests();
			if (!requests.isEmpty()) {
				sendBatches(requests);
			}
			hasMore = hasMoreBatches();
		}
		while (hasMore);
	}
	
	private void sendBatches(List<BatchRequestItem> requests) throws DefinitionException {
		// Works on a copy so the caller's list is untouched while items are removed and retries
		// are put back.
		List<BatchRequestItem> pending = new ArrayList<BatchRequestItem>(requests);

		while(!pending.isEmpty()) {
			int size = Math.min(pending.size(), batchSize);
			List<BatchRequestItem> items = takeBatch(pending, size);
			List<BatchResponse> responses = sendHttpBatch(items);
			List<BatchRequestItem> retryRequests = new ArrayList<BatchRequestItem>();
			// Maps Content-ID to item so each response finds its request whatever order the parts
			// come back in.
			HashMap<Integer, BatchRequestItem> dict = new HashMap<Integer, BatchRequestItem>();
			for(BatchRequestItem item : items) {
				dict.put(item.id, item);
			}
			// Each request must have exactly one response part; a mismatch fails the whole batch
			// before any handler runs.
			if (responses.size() != items.size()) {
				throw ErrorFactory.create("Batch response count ({0}) does not match request count ({1}).", StringUtils.intToString(responses.size()), StringUtils.intToString(items.size()));
			}
			for(BatchResponse response : responses) {
				BatchRequestItem item = dict.get(response.contentId);
				// Skippable errors are checked before success, so a 404 or a listed permission
				// error is dropped without calling handleResponse.
				if (isSkippable(response)) continue;
				if (response.isSuccess()) {
					handleResponse(item, response);
				} 
				else if (isRetryable(response)) {
					retryRequests.add(item);
				} 
				else {
					throw ErrorFactory.create(response.getErrorMessage());
				}
			}
			if (!retryRequests.isEmpty()) {
				prepareRetry(retryRequests.size());
				// put the retry request first in the queue
				for(int i = retryRequests.size() - 1; i >= 0; i--) {
					pending.add(0, retryRequests.get(i));
				}
			} else {
				// A batch with no retries resets the counter, so maxRetries limits consecutive
				// failing batches, not the total over the run.
				retryCount = 0;
			}
		}
	}
	
	/**
	 * Removes the first size items from source and returns them in order; size must not exceed the
	 * source's length.
	 */
	private List<BatchRequestItem> takeBatch(List<BatchRequestItem> source, int size){
		List<BatchRequestItem> requests = new ArrayList<BatchRequestItem>();
		for(int i = 0; i < size; i++){
			requests.add(source.get(0));
			source.remove(0);
		}
		return requests;
	}

	/**
	 * A rate-limit error is recognized by code 403 or 429 together with the message text. Any code
	 * of 500 or above is also retried, including the 500 that parseStatusCode gives for a code
	 * that is not a number.
	 */
	protected boolean isRetryable(BatchResponse response) {
		int code = response.statusCode;
		String message = response.getErrorMessage();
		// retry when error is caused by rate limit exceeded
		if ((code == 403 || code == 429) &&  StringUtils.contains(message, "Rate Limit Exceeded", true)) 
			return true;
		// retry for 500 errors
		return code >= 500;
	}
	
	/**
	 * Not-found results and the two permission messages for a file are dropped silently; other 403
	 * texts fall through to the retry or error checks.
	 */
	protected boolean isSkippable(BatchResponse response) {
		int code = response.statusCode;
		String message = response.getErrorMessage();
		if (code == 404) return true;
		// skip 403 insufficient permission errors
		if (code == 403) {
			if (StringUtils.contains(message, "The user does not have sufficient permissions for this file", true)) return true;
			if (StringUtils.contains(message, "The user does not have sufficient permissions for file", true)) return true;
		}
		return false;
	}
	
	/**
	 * Counts one retry round per failing batch. The first retry goes out at once and later ones
	 * pause first. A round begun once retryCount has reached maxRetries throws, so with the
	 * default of 4, four retry rounds are sent and the fifth failure throws.
	 */
	private void prepareRetry(int requestCount) throws DefinitionException {
		if (retryCount >= maxRetries) {
			throw ErrorFactory.create("Maximum retry attempts ({0}) exceeded for {1} batch requests", StringUtils.intToString(maxRetries), StringUtils.intToString(requestCount));
		}
		if (retryCount > 0) {
			pause(computeRetryDelay());
		}
		retryCount++;
	}

	
	private void pause(int delay) {
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			ThreadUtils.handleInterrupt(e);
		}
	}
	
	/**
	 * Called only when retryCount is at least 1, so the shift is never negative; with the 2000 ms
	 * default, retryCount 1, 2 and 3 give 2000, 4000 and 8000 ms.
	 */
	private int computeRetryDelay() {
		if (exponentialBackoff) {
			return retryWaitTime * (1 << (retryCount - 1));
		}
		return retryWaitTime;
	}

	/**
	 * Treats -1, the default passed to getInt, and any smaller number as unset, so 0 is kept as a
	 * real setting.
	 */
	private int getIntSetting(QueryOptions props, String propName, int defaultValue) {
		int size = props.getInt(propName, -1);
		return size > -1 ? size : defaultValue;
	}
	
	/**
	 * Hands the chunk to execute through pendingRequests and reads execute's output back from
	 * responseBody and contentType, so these fields tie the two methods together; any failure is
	 * wrapped by ErrorFactory.
	 */
	private List<BatchResponse> sendHttpBatch(List<BatchRequestItem> requests) throws DefinitionException {
		if (requests.isEmpty()) return new ArrayList<BatchResponse>();
		pendingRequests = requests;
		try {
			new RetryingExecutor(context, this).run(false);
		} catch (Exception e) {
			throw ErrorFactory.wrap(e);
		}
		return parseBatchResponse(responseBody, contentType);
	}
	
	private BatchContent buildBatchContent(List<BatchRequestItem> requests){
		BatchContent bc = new BatchContent();
		for(BatchRequestItem item : requests){
			bc.addPart(item.toHttpMessage());
		}
		return bc;
	}

	@Override
	public void execute() throws Exception { 
		HttpRequest request = FileEntities.create(this.context, BatchUrl);

		// pendingRequests must already hold the current chunk, which sendHttpBatch sets before
		// starting the executor.
		BatchContent bc = buildBatchContent(pendingRequests);
		bc.writeTo(request);

		HttpResponse response = new HttpResponse(request);
		// The raw body and its content type are both kept so parseBatchResponse can split the
		// multipart reply.
		responseBody = new ResponseReader().readString(response);
		contentType = response.getContentType();
	}

	@Override
	public List<PendingRequest> getRemainingRequests() throws Exception {
		return null;
	}

	/**
	 * Produces one BatchResponse per multipart part, in the order the parts appear.
	 */
	private List<BatchResponse> parseBatchResponse(String contents, String contentType) throws DefinitionException {
		MultipartBody body = new MultipartBody();
		body.setContent(contents);
		body.setContentType(contentType);
		body.parse();
		List<BatchResponse> retVal = new ArrayList<BatchResponse>();
		for(int i = 0; i < body.getPartCount(); i++){
			retVal.add(parseResponsePart(body, i));
		}
		return retVal;
	}

	private BatchResponse parseResponsePart(MultipartBody body, int index) throws DefinitionException {
		String content = StringUtils.nullToEmpty(body.getPartContent(index));
		String header = body.getPartContentId(index);
		// Strips the response-request- prefix, so response-request-7 becomes 7; anything that is
		// not a number becomes -1 and throws.
		String id = StringUtils.replace(header, "response-request-", "");
		int contentId = StringUtils.toInt(id, -1);
		if (contentId == -1) {
			throw ErrorFactory.create("Failed to parse Content-ID header value: '{0}'.", header);
		}
		return parsePart(content, contentId);
	}

	private BatchResponse parsePart(String content, int contentId){
		BatchResponse response = new BatchResponse(contentId);
		// Splits on both CRLF and LF, then reads the status line and headers. The body is
		// everything after the first blank line, joined with LF and trimmed. It stays null if
		// there is no blank line or nothing follows it.
		String[] lines = new RegexSplitter("\r?\n").split(content);
		int firstLine = parseHeaders(lines, response);
		if (firstLine > 0 && firstLine < lines.length) {
			response.body = joinLines(lines, firstLine);
		}
		return response;
	}
	
	/**
	 * Returns the index just after the first blank line, or -1 when there is none. Only the first
	 * line is read as a status line, and only if it starts with HTTP/; other header lines are
	 * passed over.
	 */
	private int parseHeaders(String[] lines, BatchResponse response) {
		for(int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (i == 0 && lines[i].startsWith("HTTP/")) {
				parseStatusLine(line, response);
			}
			else if (StringUtils.isEmpty(line.trim())) {
				return i + 1;
			}
		}
		return -1;
	}
	
	private void parseStatusLine(String line, BatchResponse response) {
		// HTTP/1.1 404 Not Found gives the tokens HTTP/1.1, 404, Not and Found, so statusCode is
		// 404 and statusMessage is Not Found; a line with fewer than two tokens leaves the code at
		// 0.
		String[] tokens = new RegexSplitter(" ").split(line);
		if (tokens.length >= 2) {
			response.statusCode = parseStatusCode(tokens[1]);
			if  (tokens.length >= 3) {
				response.statusMessage = joinWords(tokens, 2);
			}
		}
	}
	
	/**
	 * A code that does not parse becomes 500, which isRetryable treats as retryable.
	 */
	private int parseStatusCode(String token) {
		try {
			return Integer.parseInt(token);
		} catch (Exception x) {
			return 500;
		}
	}
	
	private String joinWords(String[] words, int firstWord) {
		StringBuilder message = new StringBuilder();
		for(int i = firstWord; i < words.length; i++) {
			if (i > firstWord) message.append(" ");
			message.append(words[i]);
		}
		return message.toString();
	}

	private String joinLines(String[] lines, int begin) {
		StringBuilder message = new StringBuilder();
		for(int p = begin; p < lines.length; p++){
			if (p > begin) message.append("\n");
			message.append(lines[p]);
		}
		return message.toString().trim();
	}	
}
