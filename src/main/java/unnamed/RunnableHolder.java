/* Holds the command to run later; the command is read when it runs, not when it was posted. */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public class RunnableHolder {
    public final AtomicReference<Runnable> pending = new AtomicReference<>();
}
