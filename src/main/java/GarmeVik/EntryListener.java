package GarmeVik;

/**
 * Receives entries with the app id they belong to.
 */
interface EntryListener {
  /**
   * Handles an entry.
   *
   * @param appGuid The app id
   * @param message The entry message
   */
  public void onEntry(String appGuid, EntryMessage message);
}
