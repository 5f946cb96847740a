/* The executor used when a listener names none: runs the task on the calling thread. */
package unnamed;

import java.util.concurrent.Executor;

public final class DefaultExecutors {
    public static final Executor fallback = Runnable::run;

    private DefaultExecutors() {
    }
}
