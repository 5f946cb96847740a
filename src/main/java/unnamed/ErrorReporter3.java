// Reports a change made behind a view's back: throws ConcurrentModificationException.
package unnamed;

import java.util.ConcurrentModificationException;

public final class ErrorReporter3 {
    private ErrorReporter3() {
    }

    public static void reportConcurrentModification() {
        throw new ConcurrentModificationException();
    }
}
