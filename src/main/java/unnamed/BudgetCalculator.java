package unnamed;

/** Keeps restored editor offsets inside the text, and makes the named worker threads. */
public final class BudgetCalculator {
    private BudgetCalculator() {
    }

    /** value kept within min..text length (a missing text counts as empty). */
    public static int clamp(int value, int min, CharSequence text) {
        int max = text == null ? 0 : text.length();
        return Math.max(min, Math.min(value, max));
    }

    public static int clampIndex(int value, int min, CharSequence text) {
        return clamp(value, min, text);
    }

    public static int clampOffset(int value, int min, CharSequence text) {
        return clamp(value, min, text);
    }

    public static Thread createThread(Runnable runnable, String name, boolean daemon) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(daemon);
        return thread;
    }
}
