package GarmeVik;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Writes log lines up to its verbosity level (0 errors, 1 connections and requests, 2 and up more
 * detail) to a file; subclasses write them elsewhere.
 */
public class LogAppender implements LogSink {
  protected int logLevel;
  private final String name;
  private final String file;

  protected LogAppender(String name) {
    // With no file, isEnabled is false, so nothing is written unless a subclass overrides it.
    this(name, null, 0);
  }

  public LogAppender(String name, String file, int level) {
    this.name = name;
    this.file = file;
    this.logLevel = level;
  }

  /** The appender for a Logfile setting: a java.util.logging logger for JAVASYNCLOG://name. */
  public static LogAppender open(String logfile, int verbosity) {
    // The prefix test ignores case. Any other value, null included, is taken as a file path.
    if (logfile != null && logfile.toUpperCase().startsWith("JAVASYNCLOG://")) {
      return new LoggerAppender(logfile, verbosity, "GoogleDrive");
    }
    return new LogAppender("GoogleDrive", logfile, verbosity);
  }

  @Override
  public boolean isLoggable(int level) {
    // Level 0 passes at every verbosity, and a negative verbosity logs nothing. Without a file
    // nothing passes at all.
    return level <= logLevel && isEnabled();
  }

  @Override
  public void log(int level, String tag, String msg, Object... args) {
    if (!isLoggable(level)) {
      return;
    }
    StringBuilder sb = new StringBuilder();
    appendPrefix(sb);
    // msg is a format pattern only when args are given. With none it is written as is, so a bare %
    // needs no escaping.
    sb.append('[').append(tag).append("] ").append(args.length == 0 ? msg : String.format(msg, args));
    writeLine(level, sb.toString());
  }

  protected boolean isEnabled() {
    return !StringUtils.isEmpty(file);
  }

  protected void appendPrefix(StringBuilder sb) {
    sb.append(LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)).append(' ').append(name).append(' ');
  }

  protected void writeLine(int level, String line) {
    // All appenders lock on the class, so lines from different appenders do not interleave within
    // a file.
    synchronized (LogAppender.class) {
      // The file is opened for appending for each line and closed right after it.
      try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
        out.println(line);
      } catch (IOException e) {
        // A log that cannot be written must not break the statement being logged.
      }
    }
  }
}
