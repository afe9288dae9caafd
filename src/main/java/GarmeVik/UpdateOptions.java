package GarmeVik;

/** The settings a write of several rows runs with. */
class UpdateOptions {
  private final QueryOptions options;

  UpdateOptions(QueryOptions options) {
    this.options = options;
  }

  /** The rows written per batch: the BatchSize setting, else 100. */
  int getDefaultBatchSize() {
    return options.getInt("BatchSize", 100);
  }
}
