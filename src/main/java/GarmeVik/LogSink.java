package GarmeVik;

/**
 * Level values and their ordering are defined by each implementation, not by this interface.
 */
public interface LogSink {

    /**
     * Returns whether this logger should log messages for the given level.
     */
    boolean isLoggable(int level);

    /**
     * Logs the given message and arguments.
     */
    void log(int level, String tag, String msg, Object... args);

}
