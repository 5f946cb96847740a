package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Process-wide atomics: initialized starts false and instance starts null.
 */
public final class SingletonHolder {
    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static final AtomicReference instance = new AtomicReference();
}
