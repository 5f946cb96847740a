/* Keeps the running requests by key, and the handler their results are delivered on. */
package unnamed;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public final class RequestHost {
    public final Map<RequestKey, RequestEntry> entries = new HashMap<>();
    public final Handler handler;

    public RequestHost(Handler handler) {
        this.handler = handler;
    }
}
