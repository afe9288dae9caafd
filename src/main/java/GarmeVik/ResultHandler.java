package GarmeVik;

/** Runs a stored procedure for a node of its inputs. */
public interface ResultHandler {
  /**
   * Runs the procedure with the inputs that node holds.
   */
  void onResult(RawXmlNode node) throws DefinitionException;

  /** Reads the inputs the request takes. */
  void validate(RawXmlNode node) throws DefinitionException;

  /** The output that keys the result, or null. */
  String getDefaultKey();
}
