/*
 * Produces a small JSON text of the license state from LicenseChecker.verify. One-element arrays
 * carry the type, paid and trial flags and day count back from the call. Inactive gives only
 * "active"; active adds the type and, when known, an expiration date.
 */
package GarmeVik;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class LicenseStatus {
  /**
   * Builds a JSON description of the current license state.
   */
  public static String licenseJson() {
    // The defaults stand for any value the check does not set.
    int[] days = new int[1]; days[0] = -1;
    String[] licType = new String[1]; licType[0] = "";
    boolean[] isTrial = new boolean[1]; isTrial[0] = false;
    boolean[] isPaid = new boolean[1]; isPaid[0] = false;
    boolean isActive = false;
    // Any exception counts as inactive.
    try {
      isActive = LicenseChecker.verify(licType, isPaid, isTrial, days);
    } catch (Exception e) {
      isActive = false;
    }
    StringBuilder sb = new StringBuilder();

    sb.append("{\n");
    if (isActive) {
      LocalDate date = null;
      if (days[0] > 0)
        date = LocalDate.now().plusDays(days[0]);

      // A trial wins over the type text; otherwise Enterprise, then Developer, else Standard.
      String licTypeDesc = isTrial[0] ? "Trial" :
        StringUtils.contains(licType[0], "ENTERPRISE", true) ? "Enterprise" :
        StringUtils.contains(licType[0], "DEVELOPER", true) ? "Developer" : "Standard";

      // A trial with days 0 or below still gets a date; days -2 gives two days ago.
      if (isTrial[0] && days[0] <= 0)
        date = LocalDate.now().plusDays(days[0]);

      sb.append("  \"active\": ").append(isActive).append(",").append("\n");
      if (date != null)
        sb.append("  \"expiration_date\": \"").append(date.format(DateTimeFormatter.ISO_LOCAL_DATE)).append("\",").append("\n");

      // The last field, so it has no trailing comma.
      sb.append("  \"license_type\": \"").append(licTypeDesc).append("\"").append("\n");
    } else {
      sb.append("  \"active\": ").append(isActive).append("\n");
    }
    sb.append("}");

    return sb.toString();
  }
}
