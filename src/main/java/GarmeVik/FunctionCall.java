package GarmeVik;

import java.util.List;

/**
 * A function call of a statement, e.g. CHARINDEX('plan', Name); a window function, such as
 * ROW_NUMBER() OVER (ORDER BY Name), also has the order of its window.
 */
public class FunctionCall {
  private final String name;
  private final List<Object> arguments;
  private final List<OrderByItem> over;

  public FunctionCall(String name, List<Object> arguments) {
    this(name, arguments, null);
  }

  public FunctionCall(String name, List<Object> arguments, List<OrderByItem> over) {
    this.name = name;
    // The lists are stored as given, not copied, so later changes by the caller show through.
    this.arguments = arguments;
    this.over = over;
  }

  public String getName() {
    return name;
  }

  public List<Object> getArguments() {
    return arguments;
  }

  /** The order of a window function's rows; null for a plain function. */
  public List<OrderByItem> getOver() {
    return over;
  }
}
