/*
 * Holds a factory and a volatile cached value per instance, next to a static flag, reference and
 * lock object that every instance shares.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class SingletonHolder {
    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static final AtomicReference instance = new AtomicReference();

    public static final Object lock = new Object();

    /**
     * volatile, so a value written by one thread is seen by readers on other threads without extra
     * locking.
     */
    public volatile CachedValue cached;

    public final ValueFactory factory;

    public SingletonHolder(ValueFactory factory) {
        this.factory = factory;
    }
}
