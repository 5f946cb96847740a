// The app's log calls for refused input and unavailable data (the callers go on after logging): the maker's Logger under these names.
package unnamed;

import com.ralderen.utils.Logger;

public class Logger2 extends Logger {
    public static void log(String msg) {
        debug(msg);
    }

    public static void logMessage(String msg) {
        debug(msg);
    }

    // Logs prefix followed by the value, as "Unsupported drawable type: <value>".
    public static void log(Object value, String prefix) {
        debug(prefix + value);
    }

    public static void logWrapped(Object value, String prefix, String suffix) {
        e(prefix + value + suffix);
    }

    public static void warn(String msg) {
        w(msg);
    }

    public static void error(String msg) {
        e(msg);
    }

    public static void report(String msg) {
        e(msg);
    }

    public static void reportError(String msg) {
        e(msg);
    }

    public static void fail(String msg) {
        e(msg);
    }
}
