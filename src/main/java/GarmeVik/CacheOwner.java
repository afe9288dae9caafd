package GarmeVik;

/** What owns a metadata cache: how much of its metadata the cache holds, and its own caches to clear. */
abstract class CacheOwner {
  /**
   * Starts Empty: nothing of the metadata is held yet.
   */
  public CacheState cacheState = CacheState.Empty;

  /** Forgets what the owner itself keeps of the metadata. */
  abstract void clear();
}
