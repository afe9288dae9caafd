package GarmeVik;

/** Writes notes about how a statement is planned to the driver's log, at its most verbose level. */
class PlanLog {
  static final int LEVEL = 3;
  private final LogSink log;

  PlanLog(LogSink log) {
    this.log = log;
  }

  /** The plan log of a statement's settings: silent unless the log takes the plan's level. */
  static PlanLog forOptions(QueryOptions options) {
    LogSink log = options == null ? null : options.getLog();
    // No settings, no log, or a log below LEVEL gives the silent log, so callers need not test the
    // level.
    return log != null && log.isLoggable(LEVEL) ? new PlanLog(log) : new SilentPlanLog();
  }

  void write(PlanText text, PlanSection section) {
    // Written as the section's name, a colon, then the note.
    log.log(LEVEL, "PLAN", "%s: %s", section, text);
  }
}
