package GarmeVik;

/**
 * Runs a request, and runs it again when it fails with a status a retry can mend (429 or 5xx), up
 * to MaximumRequestRetries times, waiting RetryWaitTime ms (default 2000) before each try.
 */
public class RetryingExecutor {
  private final QueryOptions options;
  private final RetryableRequest request;

  public RetryingExecutor(QueryOptions options, RetryableRequest request) {
    this.options = options;
    this.request = request;
  }

  /** Runs the request; async is not offered, the request always runs in the caller's thread. */
  public void run(boolean async) throws Exception {
    // This counts the tries after the first, so the default 4 allows 5 tries in all.
    int retries = options.getInt("MaximumRequestRetries", 4);
    for (int attempt = 0;; attempt++) {
      try {
        request.execute();
        return;
      } catch (HttpRequest.HttpError e) {
        // Statuses below 500 other than 429 go straight to the caller, and so do other exceptions.
        if (attempt >= retries || (e.status != 429 && e.status < 500)) {
          throw e;
        }
        // The wait is read again before each try, and a negative setting means no wait.
        Thread.sleep(Math.max(0, options.getInt("RetryWaitTime", 2000)));
      }
    }
  }
}
