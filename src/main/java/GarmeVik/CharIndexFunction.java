package GarmeVik;

import java.sql.Types;

public class CharIndexFunction extends ScalarFunction
{
    public CharIndexFunction()
    {
        // Takes 2 or 3 arguments: pattern, text and an optional start.
        super("CHARINDEX", Types.INTEGER, 2, 3);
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
        String text = converter.asString(args[1], null);
        String pattern = converter.asString(args[0], null);
        if ((text.length() == 0) || (pattern.length() == 0)) 
        {
            // Empty text or pattern finds nothing: 0.
            return Integer.valueOf(0);
        }
        if (args.length > 2) 
        {
            // a missing or negative start position counts from the beginning
            start = Math.max(StringUtils.toInt(converter.asString(args[2], null), 0), 0);
            // A start past the end finds nothing: 0; a start equal to the length is still searched.
            if (start > text.length()) 
            {
                return Integer.valueOf(0);
            }
        }
        return StringSearch.indexOf(context.getOptions(), text, pattern, start);
    }
}
