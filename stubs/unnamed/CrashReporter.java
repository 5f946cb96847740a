// Stand-in for the crash-reporting service (not served): there is no server to send reports to, so a recorded
// exception goes to the app's error log.
package unnamed;

public final class CrashReporter {
    private static final CrashReporter INSTANCE = new CrashReporter();

    private CrashReporter() {
    }

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    /** A recorded exception with its report fields: both go to the error log. */
    public void recordException(Throwable throwable, java.util.Map<?, ?> fields) {
        android.util.Log.w(ErrorLogger.TAG, "Report fields: " + fields);
        recordException(throwable);
    }

    /** Report fields with no exception (the context of a later crash): logged. */
    public void setCustomKeys(java.util.Map<?, ?> fields) {
        android.util.Log.i(ErrorLogger.TAG, "Report fields: " + fields);
    }

    public void recordException(Throwable throwable) {
        if (throwable != null) {
            ErrorLogger.log(throwable);
        }
    }
}
