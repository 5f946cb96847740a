package unnamed;

import java.util.HashMap;

/** Paths that a running conversion is reading; each lockFile hands back the handle that releases its hold. */
public final class LockedFileChecker {
    private static final HashMap<String, Integer> HOLDS = new HashMap<>();

    private LockedFileChecker() {
    }

    public static AutoCloseable lockFile(String path) {
        synchronized (HOLDS) {
            HOLDS.merge(path, 1, Integer::sum);
        }
        boolean[] released = new boolean[1];
        return () -> {
            synchronized (HOLDS) {
                // Closing twice releases only once.
                if (released[0]) return;
                released[0] = true;
                HOLDS.computeIfPresent(path, (key, count) -> count > 1 ? count - 1 : null);
            }
        };
    }
}
