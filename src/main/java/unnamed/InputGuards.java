package unnamed;

/** Refuses executor input that cannot be acted on: a missing context or item, an empty path. */
public final class InputGuards {
    private InputGuards() {
    }

    public static boolean isBlocked(Object context, Object item) {
        return context == null || item == null;
    }

    public static boolean isUnsupported(String path) {
        return path == null || path.isEmpty();
    }
}
