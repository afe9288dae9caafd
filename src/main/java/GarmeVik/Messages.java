package GarmeVik;

import java.text.MessageFormat;

/** Log and error messages from patterns ({0} for each value). */
final class Messages {
  private Messages() {}

  static String format(String pattern, Object[] values) {
    // Quotes are doubled so that an apostrophe prints as itself instead of opening a MessageFormat
    // quoted section.
    return MessageFormat.format(pattern.replace("'", "''"), values);
  }
}
