/* A value that observers can swap atomically (a saved-state entry's flow), and whether its owner is started. */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class StateHolder extends AtomicReference<Object> {
    public boolean started;
}
