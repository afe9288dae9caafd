package GarmeVik;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored procedure whose request is made of parameters only, run for a node of its inputs:
 * beginResult reads them (validate), endResult gives the outputs and fails the call on an error.
 */
public abstract class DriveHandlerBase {
  protected CommandRequest context;
  protected final List<QueryParameter> parameters = new ArrayList<>();
  /**
   * Errors are collected rather than thrown at once, so the outputs are still set; endResult
   * throws only the first.
   */
  private final List<DefinitionException> errors = new ArrayList<>();

  void setContext(CommandRequest context) {
    this.context = context;
  }

  public abstract void validate(RawXmlNode node) throws DefinitionException;

  protected void beginResult(RawXmlNode node) throws DefinitionException {
    validate(node);
  }

  protected void endResult(RawXmlNode node) throws DefinitionException {
    // Success and finish come before the throw, so the results stand even when the call fails.
    context.setResult("Success", String.valueOf(errors.isEmpty()));
    context.finish();
    if (!errors.isEmpty()) {
      throw errors.get(0);
    }
  }

  protected void addError(DefinitionException error) {
    errors.add(error);
  }

  protected void setParameter(String name, String value) {
    parameters.add(new QueryParameter(name, value));
  }
}
