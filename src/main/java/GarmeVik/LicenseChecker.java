package GarmeVik;

/**
 * Stand-in for the product's licence check. No licence key can be made or installed in this
 * build, so no licence is ever valid: verify always answers false and fills in nothing, and a
 * request to install one is always refused.
 */
final class LicenseChecker {
  private LicenseChecker() {}

  /**
   * The output arrays are never written, so callers see only what they put in them.
   */
  static boolean verify(String[] licenseType, boolean[] isPaid, boolean[] isTrial, int[] days) {
    return false;
  }

  /** Asks the licence server for a licence (a product key, or a trial for a name and email): refused, so no file is written. */
  static void install(java.util.Map<String, Object> request) throws DefinitionException {
    // This throws on every call, before the request is read.
    throw ErrorFactory.create("The licence server refused the request: no licence can be activated or installed in this build.");
  }
}
