package unnamed;

// Reports work that was started on the main thread although it must run in the background.
public final class MainThreadGuard {

    public static void guard(String message) {
        ErrorLogger.log(new IllegalStateException(message));
    }
}
