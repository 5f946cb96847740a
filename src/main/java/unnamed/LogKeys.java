/*
 * Holds a Boolean log key named do_not_log_to_logcat, built with two false arguments.
 */
package unnamed;

public abstract class LogKeys {
    public static final LogKey doNotLogToLogcat = new LogKey("do_not_log_to_logcat", Boolean.class, false, false);
}
