package GarmeVik;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/** A date and time read from a statement's text, in UTC unless the text gives an offset. */
public final class DateTimeValue {
  private final Instant instant;

  private DateTimeValue(Instant instant) {
    this.instant = instant;
  }

  /** Reads "2025-01-02", "2025-01-02 03:04:05", "2025-01-02T03:04:05.678Z" and the like. */
  public static DateTimeValue parse(String text, boolean dateOnly, boolean utc) throws DefinitionException {
    return parse(text);
  }

  public static DateTimeValue parse(String text) throws DefinitionException {
    // Trimmed first, and a space between date and time becomes 'T' so the ISO parsers accept
    // "2025-01-02 03:04:05". A null text throws NullPointerException, not DefinitionException.
    String t = text.trim().replace(' ', 'T');
    try {
      // Exactly ten characters is read as a date alone, at midnight UTC: "2025-01-02" is
      // 2025-01-02T00:00:00Z.
      if (t.length() == 10) {
        return new DateTimeValue(LocalDate.parse(t).atStartOfDay().toInstant(ZoneOffset.UTC));
      }
      // A trailing Z or offset is kept, so 03:04:05+02:00 is 01:04:05 UTC.
      if (t.endsWith("Z") || t.matches(".*[+-]\\d\\d:?\\d\\d$")) {
        return new DateTimeValue(OffsetDateTime.parse(t).toInstant());
      }
      // Without an offset the time is taken as UTC.
      return new DateTimeValue(LocalDateTime.parse(t).toInstant(ZoneOffset.UTC));
    } catch (DateTimeParseException e) {
      throw ErrorFactory.create("'{0}' is not a valid date and time.", text);
    }
  }

  /** Milliseconds since 1970-01-01T00:00:00Z. */
  public long getTime() {
    return instant.toEpochMilli();
  }

  /** The value in a DateTimeFormatter pattern, in UTC. */
  public String format(String pattern) {
    return DateTimeFormatter.ofPattern(pattern).withZone(ZoneOffset.UTC).format(instant);
  }
}
