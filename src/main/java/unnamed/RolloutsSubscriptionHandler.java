/* The rollouts subscribers of remote config, the cache the active config is read from, and the executor they are told on. */
package unnamed;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;

public final class RolloutsSubscriptionHandler {
    public final Set subscribers = new CopyOnWriteArraySet();
    public final Object cacheClient;
    public final Executor executor;

    public RolloutsSubscriptionHandler(Object cacheClient, Executor executor) {
        this.cacheClient = cacheClient;
        this.executor = executor;
    }
}
