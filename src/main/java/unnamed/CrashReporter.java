package unnamed;

/**
 * Stand-in for the crash-reporting service: there is no server to send reports to, so a recorded
 * exception goes to the app's error log.
 */
public final class CrashReporter {
    private static final CrashReporter INSTANCE = new CrashReporter();

    private CrashReporter() {
    }

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        if (throwable != null) {
            ErrorLogger.log(throwable);
        }
    }
}
