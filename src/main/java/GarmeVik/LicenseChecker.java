package GarmeVik;

/**
 * Stand-in for the product's licence check. No licence key can be made or installed in this
 * build, so no licence is ever valid: verify always answers false and fills in nothing.
 */
final class LicenseChecker {
  private LicenseChecker() {}

  static boolean verify(String[] licenseType, boolean[] isPaid, boolean[] isTrial, int[] days) {
    return false;
  }
}
