package GarmeVik;

/**
 * Request that is used to watch Google Drive resources for changes or to
 * stop watching them.
 * 
 * ResourceRequest processor implementation.
 * 
 * Action: SubscribeToUserChanges, SubscribeToFileChanges, StopWatchingResources
 */
public class DriveWatchRequest extends ResourceRequest implements WatchProcessor, ChangeHandler {

   /**
    * Reused by both the start-token fetch and the main watch call; begin() replaces it.
    */
   private ResourceReader resourceReader;       // Resource reader instance

   private boolean stopWatching;                // Flag to indicate notification stop context.
   private boolean subscribeUsers;              // Flag to indicate subscription for user related changes.
   private boolean subscribeFiles;              // Flag to indicate subscription for file related changes.
   /**
    * Set while the startPageToken call is running so that handleResponse stores the token instead
    * of reporting results; begin() clears it before the watch call.
    */
   private boolean fetchingStartToken;          // Flag to indicate startPageToken fetch.
   private String  startPageToken;              // Change related tracking token for pagination.
   
   /** {@inheritDoc} */
   @Override
   public void begin(CommandRequest context) throws DefinitionException {
      // Set context
      super.setContext(context);
      
      // Get request builder.
      RequestBuilder builder = FileEntities.builder(connection, requestUrl);
      
      // Get custom response call back for entities handling.
      ResponseCallback callback = FileEntities.callback(context, this);
      
      // Flag for fetching start page token call.
      fetchingStartToken = false;
      
      // Execute
      try {
         // Create reader
         resourceReader = new ResourceReader(builder, callback);
         
         // Set content
         resourceReader.setContent(body.toString());
         
         // Send
         resourceReader.send();
         
      // Exception handling.
      } catch(DefinitionException x) {
         // Errors are passed to handleError instead of being thrown, so the stop step below still
         // runs.
         handleError(x);
      }
      
      // Stop watching resource if currently requested.
      if (stopWatching) {
         // The stop call runs after the watch request has been sent, and only for
         // StopWatchingResources.
         stopChannel(context);
      }
   }
   
   /** {@inheritDoc} */
   @Override
   public void readOptions(CommandRequest context) throws DefinitionException {
      // Continue reading base level entities of request.
      super.readOptions(context);
      
      // Action flags
      this.stopWatching    = StringUtils.equalsIgnoreCase(action, "StopWatchingResources");
      // Action names are compared case-insensitively and at most one flag can be true. If the
      // action matches none, no action-specific parameters are added.
      this.subscribeUsers  = StringUtils.equalsIgnoreCase(action, "SubscribeToUserChanges");
      // The token fetch happens while options are read, so the token is already there when
      // addQueryParams runs.
      this.subscribeFiles  = StringUtils.equalsIgnoreCase(action, "SubscribeToFileChanges");
      
      // Fetch start page token only if user based subscription.
      if (subscribeUsers)
         fetchStartPageToken(context);
   }

   /** 
    * Adds Drive action specific query parameters. Stop watching calls
    * add no parameters.
    *
    * Following query arguments are used to subscribe to user and/or
    * file related changes.
    *  
    *    pageToken               String    The starting page token for listing changes. 
    *    supportsAllDrives       Boolean
    *    FileId                  String
    */
   @Override
   public void addQueryParams(CommandRequest context) throws DefinitionException {
      // Resource stop watching calls do not require parameters
      if (stopWatching)
         return;
      
      // Set supports all drives flag
      addQueryParam("supportsAllDrives", StringUtils.boolToString(supportsAllDrives).toLowerCase());
      
      // Add start page token if needed.
      if (subscribeUsers && !StringUtils.isEmpty(startPageToken))
         addQueryParam("pageToken", startPageToken);
      
      // Add file id only for file subscriptions.
      if (subscribeFiles && !StringUtils.isEmpty(context.getParam("FileId")))
         addQueryParam("FileId", context.getParam("FileId"));
   }

   /**
    * Overrides base implementation to implement custom notification setup properties.
    */
   @Override
   public void addChannelFields(CommandRequest context) throws DefinitionException {
      // Base path for JSON entity related fields
      String path = "/json";
      
      // Mandatory fields for channel support.
      // Kind field. Identifies this as a notification channel used for watching changes to a resource.
      // Value: the fixed string "api#channel"
      body.set(path + "/kind", "api#channel", JsonOperation.STRING);
      
      // Type field. Delivery mechanism for this notification channel.
      // Value: "web_hook".
      body.set(path + "/type", "web_hook", JsonOperation.STRING);
      
      // Id field. A UUID or similar unique string that identifies this channel.
      body.set(path + "/id",   context.getParam("Id"), JsonOperation.STRING);
      
      // The optional fields are sent only when the parameter is non-empty, so that no empty JSON
      // values are written.
      if (!StringUtils.isEmpty(context.getParam("Address")))
         body.set(path + "/address", context.getParam("Address"), JsonOperation.STRING);
      if (!StringUtils.isEmpty(context.getParam("resourceId")))
         body.set(path + "/resourceId", context.getParam("resourceId"), JsonOperation.STRING);
      if (!StringUtils.isEmpty(context.getParam("ChannelToken")))
         body.set(path + "/token", context.getParam("ChannelToken"), JsonOperation.STRING);
      
      // Optional fields.
      // Expiration field. Date and time of notification channel expiration,
      // expressed as a Unix time in milliseconds.
      if (!StringUtils.isEmpty(context.getParam("Expiration")))
         body.set(path + "/expiration", context.getParam("Expiration"), JsonOperation.LONG);
      
      // ResourceUri field. A version-specific identifier for the watched resource.
      if (!StringUtils.isEmpty(context.getParam("ResourceURI")))
         body.set(path + "/resourceUri", context.getParam("ResourceURI"), JsonOperation.STRING);
      
      // Payload field. A Boolean value to indicate whether payload is wanted. 
      if (!StringUtils.isEmpty(context.getParam("Payload")))
         body.set(path + "/payload", context.getParam("Payload"), JsonOperation.RAW);
      
      // Params field. Additional parameters controlling delivery channel behavior. 
      if (!StringUtils.isEmpty(context.getParam("AdditionalParameters")))
         body.set(path + "/params", context.getParam("AdditionalParameters"), JsonOperation.OBJECT);
   }
   
   /**
    * Fetches the startPageToken that is then used within the watch request
    * as parameter.
    * 
    * @param context Request context. 
    * @throws DefinitionException Exception during request processing/construction.
    */
   private void fetchStartPageToken(CommandRequest context) throws DefinitionException {
      // Fixed endpoint; its response holds only the startPageToken that handleResponse reads.
      String    url = "https://www.googleapis.com/drive/v3/changes/startPageToken";
   
      // Flag
      fetchingStartToken = true;
      
      // Builder
      RequestBuilder builder = FileEntities.builder(connection, url);
      
      // Reader
      resourceReader = new ResourceReader(builder, FileEntities.callback(context, this));
      
      // Request
      resourceReader.start();
   }

   /**
    * Returns an empty kind.
    */
   @Override
   public String getKind() {
      // An empty kind, kept so the base class accepts the response as it is.
      return "";
   }

   /**
    * Stores the response fields as results.
    */
   @Override
   public void handleResponse(CommandRequest context) throws DefinitionException {
      // Set values for response fields
      JsonResponse response = context.getResponse();
      
      // For start page token fetch call do not update anything with result.
      if (fetchingStartToken) {
         // The fetch response only stores the token; it neither sets results nor completes the
         // context.
         startPageToken = response.get("startPageToken");
         return;
      }
      
      // Success
      context.setResult("Success", "true");

      context.setResult("Kind", response.get("kind"));
      context.setResult("Id", response.get("id"));
      context.setResult("ResourceId", response.get("resourceId"));
      context.setResult("ResourceUri", response.get("resourceUri"));
      context.setResult("Token", response.get("token"));
      context.setResult("Expiration", response.get("expiration"));

      // Complete
      context.finish();      
   }
}
