package GarmeVik;

import java.sql.SQLException;
import java.util.Set;

/** What every driver of this code base shares: the check of connection property names. */
public abstract class BaseDriver {

  /** Refuses a connection property name that is not one of the known names. */
  protected void validatePropertyName(Set<String> knownNames, String name) throws SQLException {
    if (!knownNames.contains(name)) {
      // SQLSTATE 08001 marks a failed attempt to connect, so an unknown property name fails the
      // connection.
      throw new SQLException("Unknown connection property: " + name, "08001");
    }
  }
}
