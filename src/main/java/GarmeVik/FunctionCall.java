package GarmeVik;

import java.util.List;

/** A function call of a statement, e.g. CONTAINS(Name, 'plan'). */
public class FunctionCall {
  private final String name;
  private final List<Object> arguments;

  public FunctionCall(String name, List<Object> arguments) {
    this.name = name;
    this.arguments = arguments;
  }

  public String getName() {
    return name;
  }

  public List<Object> getArguments() {
    return arguments;
  }
}
