package GarmeVik;

public class CharIndexFunction extends ScalarFunction
{
    public CharIndexFunction()
    {
        // Takes 2 or 3 arguments: pattern, text and an optional start.
        super("CHARINDEX", 4, 2, 3);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args)
        throws Exception
    {
        int start = 0;
        checkArgs(args);
        // A null pattern or text gives SQL null.
        if ((isNull(args[0])) || (isNull(args[1]))) 
        {
            return null;
        }
        String text = converter.asString(args[1], (String)null);
        String pattern = converter.asString(args[0], (String)null);
        if ((text.length() == 0) || (pattern.length() == 0)) 
        {
            // Empty text or pattern gives -1 rather than a match at 0.
            return Integer.valueOf(-1);
        }
        if (args.length > 2) 
        {
            // a missing or negative start position counts from the beginning
            start = Math.max(StringUtil.toInt(converter.asString(args[2], (String)null), 0), 0);
            // A start past the end gives -1; a start equal to the length is still searched.
            if (start > text.length()) 
            {
                return Integer.valueOf(-1);
            }
        }
        return StringSearch.indexOf(context.getOptions(), text, pattern, start);
    }
}
