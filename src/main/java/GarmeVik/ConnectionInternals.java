package GarmeVik;

import java.sql.Driver;
import java.util.Properties;

/** What the driver hands a new connection: itself, the caller's properties, and the URL. */
public interface ConnectionInternals {
  /**
   * The properties are those the caller gave the driver.
   */
  void setDriver(Driver driver, Properties properties);

  void setUrl(String url);
}
