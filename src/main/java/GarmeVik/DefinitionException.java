package GarmeVik;

import java.sql.SQLException;

/**
 * The driver's checked error for a table, procedure or query it cannot serve; JDBC callers see it
 * as an SQLException.
 */
public class DefinitionException extends SQLException {
  public DefinitionException(String message) {
    super(message);
  }

  public DefinitionException(String message, int code, Throwable cause) {
    // SQLState is left null; code becomes the vendor error code.
    super(message, null, code, cause);
  }
}
