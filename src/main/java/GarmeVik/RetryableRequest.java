package GarmeVik;

import java.util.List;

/** A request that RetryingExecutor runs, and runs again after a failure it may retry. */
public interface RetryableRequest {
  /**
   * A failed status must come out as HttpRequest.HttpError for RetryingExecutor to try again.
   */
  void execute() throws Exception;

  /** The requests still to send after a failure; null when the whole request is sent again. */
  List<PendingRequest> getRemainingRequests() throws Exception;
}
