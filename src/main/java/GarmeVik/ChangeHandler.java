package GarmeVik;

/** Reads the answers of a notification channel's requests. */
public interface ChangeHandler {
  /**
   * Reads the answer of one request of the channel.
   */
  void handleResponse(CommandRequest context) throws DefinitionException;

  /** The kind of resource the answer is. */
  String getKind();
}
