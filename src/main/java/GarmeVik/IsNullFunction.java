/*
 * Implements a two-argument ISNULL that returns the first argument unless it is null, else the
 * second, converted to the context's target column type and size when a target column is set; the
 * strict flag only feeds isStrict.
 */
package GarmeVik;

public
class IsNullFunction extends ScalarFunction
{
  private boolean strict;

  public IsNullFunction()
    { this(false); }

  public IsNullFunction(boolean strict)
  {
    super("ISNULL", FIRST_ARGUMENT_TYPE, 2, 2);
    this.strict = strict;
  }

  @Override
  public Object evaluate(EvalContext context, Object[ ] args) throws Exception
  {
    checkArgs(args);
    Object value = (args[0] == null) ? args[1] : args[0];
    ColumnInfo targetColInfo = context.getTargetColumn();
    if (targetColInfo != null)
      return ValueConverter.convert(value, targetColInfo.type, targetColInfo.size, null);
    else
      return value;
  }

  @Override
  public boolean isStrict()
  {
    return this.strict;
  }
}
