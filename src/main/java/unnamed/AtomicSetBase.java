/*
 * Extends FutureBase with a pending set and count, and at class load picks one shared StateUpdater
 * for all instances. If constructing PrimaryStateUpdater throws, FallbackStateUpdater is used
 * instead, and the failure is logged as severe only after helper has been assigned.
 */
package unnamed;

import java.util.Set;
import java.util.logging.Level;

public abstract class AtomicSetBase extends FutureBase {
    public volatile Set pendingSet;
    public volatile int pendingCount;
    public static final StateUpdater helper;
    public static final LoggerHolder logger;

    static {
        logger = new LoggerHolder(AtomicSetBase.class, (byte) 0);
        StateUpdater updater;
        Throwable failure;
        try {
            updater = new PrimaryStateUpdater();
            failure = null;
        }
        catch (final Throwable thrown) {
            failure = thrown;
            updater = new FallbackStateUpdater();
        }
        helper = updater;
        if (failure != null) {
            AtomicSetBase.logger.get().log(Level.SEVERE, "SafeAtomicHelper is broken!", failure);
        }
    }
}
