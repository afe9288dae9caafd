package GarmeVik;

import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The products whose connection properties the driver knows. Entry 0, "jdbc", is this driver's own
 * generic set, read from the list that GoogleDriveDriver.getPropertyInfo reports.
 */
public final class ProductRegistry {
  public static final String[] productIds = {"jdbc"};

  private ProductRegistry() {}

  /** The definitions of a product, or null for an id that is not registered. */
  public static PropertyDefinitions getPropertyDefinitions(String productId) throws SQLException {
    // Any id but "jdbc" (in any case), or null, gives null.
    if (!productIds[0].equalsIgnoreCase(productId)) {
      return null;
    }
    List<String[]> rows = new ArrayList<>();
    // The bare URL prefix and no properties give the driver's default list.
    for (DriverPropertyInfo info : new GoogleDriveDriver().getPropertyInfo("jdbc:googledrive:", new Properties())) {
      String options = info.choices == null ? "" : String.join(",", info.choices);
      // Laid out as PropertyDefinitions reads it. Choices are joined by commas, and no choices
      // become "".
      rows.add(new String[] {info.name, "", "", info.value, options, info.description, String.valueOf(info.required)});
    }
    // true means each row's default applies to every product.
    return new PropertyDefinitions(rows, true);
  }
}
