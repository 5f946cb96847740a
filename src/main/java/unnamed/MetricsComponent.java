/* Owns a runtime and the handler its metrics work is posted on. */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class MetricsComponent {
    public final Object runtime;
    public final Handler handler;

    public MetricsComponent(Object runtime, Looper looper) {
        this.runtime = runtime;
        this.handler = new Handler(looper);
    }

    public Handler executor() {
        return handler;
    }

    /** Called before a flush reads the totals; work posted earlier runs on the handler's thread, so nothing is held back here. */
    public void drain() {
    }
}
