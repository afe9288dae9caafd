package GarmeVik;

import java.sql.Types;

/**
 * DATEFROMPARTS(Y, M, D)
 * 
 * The DATEFROMPARTS() function is used to return a date built from the year, month, and day.
 * 
 */
public class DateFromPartsFunction extends ScalarFunction {

   // - Constructors --------------------------------------------------------------------------------
	/**
	 * Creates DATEFROMPARTS function
	 */
	public DateFromPartsFunction() {
		// A date, from exactly three arguments.
		super("DATEFROMPARTS", Types.DATE, 3, 3);
	}

   // - Ancestor operations -------------------------------------------------------------------------
   /**
    * Override function processing operation.
    * 
    */
	@Override
	public Object evaluate(EvalContext context, Object[] arguments) throws Exception {
		// Validate arguments
		checkArgs(arguments);
		
		// check for null argument
		if (isNull(arguments[0]) || isNull(arguments[1]) || isNull(arguments[2])) {
			// A null in any part gives SQL NULL, not an error.
			return null;
		}
		
		// Get date parts and check ranges
		int year = converter.toInt(arguments[0], 0);
		int month = converter.toInt(arguments[1], 0);
		int day = converter.toInt(arguments[2], 0);
		
		if (year < 0) {
			throw ErrorFactory.create("Function", ErrorFactory.message("Year is not a valid value."), new Object[0]);
		}
		if (month < 1 || month > 12) {
			throw ErrorFactory.create("Function", ErrorFactory.message("Month is not a valid value."), new Object[0]);
		}
		// Only 1..31 is checked here, so a day such as 31 for February is left to DateValue.
		if (day < 1 || day > 31) {
			throw ErrorFactory.create("Function", ErrorFactory.message("Day is not a valid value."), new Object[0]);
		}
		
		return new DateValue(year, month, day);
	}
}
