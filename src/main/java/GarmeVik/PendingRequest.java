package GarmeVik;

/** A request a retryable operation still has to send. */
public interface PendingRequest {
}
