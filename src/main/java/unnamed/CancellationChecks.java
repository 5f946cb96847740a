/*
 * Static helpers that end the current work by throwing CancellationException with the given
 * message; none of the three returns normally.
 */
package unnamed;

import java.util.concurrent.CancellationException;

/** Ends work whose caller cancelled it. */
public final class CancellationChecks {
    private CancellationChecks() {
    }

    public static void throwCancelled(String message) {
        throw new CancellationException(message);
    }

    public static void cancelled(String message) {
        throwCancelled(message);
    }

    public static void fail(String message) {
        throwCancelled(message);
    }
}
