package GarmeVik;

/** How much of the metadata a cache holds: nothing, some catalogs, or every catalog. */
enum CacheState {
  /**
   * In order from least to most held.
   */
  Empty, Partial, Full
}
