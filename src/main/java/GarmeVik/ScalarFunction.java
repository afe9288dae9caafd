package GarmeVik;

/** A function of a statement that gives one value from the values of its arguments. */
abstract class ScalarFunction {
  /** The type of a function whose value has its first argument's type. */
  static final int FIRST_ARGUMENT_TYPE = -99;
  protected final ValueConverter converter = new ValueConverter();
  private final String name;
  private final int type;
  private final int minArgs;
  private final int maxArgs;

  /** The function's name, its value's SQL type, and how many arguments it takes. */
  protected ScalarFunction(String name, int type, int minArgs, int maxArgs) {
    this.name = name;
    // type is either a java.sql.Types code or FIRST_ARGUMENT_TYPE.
    this.type = type;
    this.minArgs = minArgs;
    this.maxArgs = maxArgs;
  }

  /** The function a statement names, in any case, or null. */
  static ScalarFunction forName(String name) {
    // Each call makes a new instance.
    switch (name.toUpperCase()) {
      case "ISNULL": return new IsNullFunction();
      case "CHARINDEX": return new CharIndexFunction();
      case "DATEFROMPARTS": return new DateFromPartsFunction();
      default: return null;
    }
  }

  String getName() {
    return name;
  }

  /** The SQL type of its value (java.sql.Types), or FIRST_ARGUMENT_TYPE. */
  int getType() {
    return type;
  }

  public abstract Object evaluate(EvalContext context, Object[] args) throws Exception;

  /** Whether a NULL argument always gives NULL. */
  public boolean isStrict() {
    return true;
  }

  protected void checkArgs(Object[] args) throws DefinitionException {
    // Both bounds are inclusive.
    if (args.length < minArgs || args.length > maxArgs) {
      // With minArgs equal to maxArgs the shorter message is used and {2} goes unused; with 1 and
      // 3 the message reads "F takes 1 to 3 arguments."
      throw ErrorFactory.create("Function", minArgs == maxArgs ? "{0} takes {1} arguments." : "{0} takes {1} to {2} arguments.",
          new Object[] {name, minArgs, maxArgs});
    }
  }

  protected boolean isNull(Object value) {
    return value == null;
  }
}
