package unnamed;

/** Rejects an invalid request (for example a view model class that cannot be named). */
public final class ExceptionHelper {
    private ExceptionHelper() {
    }

    public static void raise(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void failWithMessage(String message) {
        raise(message);
    }

    public static void failWithCause(String message, Throwable cause) {
        throw new IllegalArgumentException(message, cause);
    }
}
