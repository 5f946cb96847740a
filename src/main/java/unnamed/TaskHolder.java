/* Holds the ad request executor whose pending requests are keyed by target package. */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class TaskHolder {
    public static final class RequestExecutor {
        public final ConcurrentHashMap<String, PendingRequest> pending = new ConcurrentHashMap<>();
    }

    public final RequestExecutor adRequestExecutor = new RequestExecutor();
}
