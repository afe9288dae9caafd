package GarmeVik;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Logger Appender, this handles logging to a java logger.<br>
 * <br>
 * <br>
 *
 */
public class LoggerAppender extends LogAppender {
  /**
   * Intended prefix
   */
  private String prefix = null;

  /**
   * Logging category
   */
  private String category = null;

  /**
   * Java logger
   */
  private Logger logger = null;

  /**
   * Create an instance of LoggerAppender
   *
   * @param target The log target, JAVASYNCLOG:// followed by the logger name
   * @param level The log level
   * @param name The appender name
   */
  public LoggerAppender(String target, int level, String name) {
    super(name);

    // Get the logger name
    String loggerName = target.substring("JAVASYNCLOG://".length());
    if (loggerName.length() == 0)
      loggerName = "CData";

    // Create the logger
    this.logLevel = level;
    // An existing registered logger is reused before one is created.
    this.logger = LogManager.getLogManager().getLogger(loggerName);
    if (this.logger == null)
      this.logger = Logger.getLogger(loggerName);
  }

  /**
   * Set the prefix string
   *
   * @param prefix The prefix string
   */
  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  /**
   * Set the logging category
   *
   * @param category The logging category
   */
  public void setCategory(String category) {
    this.category = category;
  }

  /**
   * Writes out the given line to the chosen logger
   *
   * @param level The log level
   * @param line The line to log
   */
  @Override
  protected void writeLine(int level, String line) {
    // The source class is fixed at Northwind, and the category stands in as the source method.
    this.logger.logp(toLevel(level), "Northwind", this.category, line);
  }

  /**
   * Returns true if the logger appender is enabled, false if not.
   *
   * @return True if the logger is enabled
   */
  @Override
  protected boolean isEnabled() {
    return this.logger != null;
  }

  /**
   * Appends the prefix string into a buffer for printing.
   *
   * @param sb The buffer to append data into
   */
  @Override
  protected void appendPrefix(StringBuilder sb) {
    if (StringUtils.isEmpty(this.prefix))
      return;

    sb.append(this.prefix);
  }

  /**
   * Convert the supplied log level to a java logging level
   *
   * @param level The level to convert
   *
   * @return The java logging level
   */
  private Level toLevel(int level) {
    // Level 0 maps to WARNING and higher numbers to finer levels; unknown levels become OFF.
    switch (level) {
    case 0:
      return Level.WARNING;
    case 1:
      return Level.INFO;
    case 2:
      return Level.CONFIG;
    case 3:
      return Level.FINE;
    case 4:
      return Level.FINER;
    case 5:
      return Level.FINEST;
    }
    return Level.OFF;
  }
}
