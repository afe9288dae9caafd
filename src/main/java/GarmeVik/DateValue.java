package GarmeVik;

import java.sql.Date;
import java.time.DateTimeException;
import java.time.LocalDate;

/** A date of the calendar; a day the month does not have is refused. */
class DateValue extends Date {
  DateValue(int year, int month, int day) throws DefinitionException {
    super(epochMillis(year, month, day));
  }

  private static long epochMillis(int year, int month, int day) throws DefinitionException {
    try {
      // LocalDate.of refuses days such as February 30 with DateTimeException. The millis are local
      // midnight of that day, as Date.valueOf gives them.
      return Date.valueOf(LocalDate.of(year, month, day)).getTime();
    } catch (DateTimeException e) {
      throw ErrorFactory.create("Function", "Day is not a valid value.", new Object[0]);
    }
  }
}
