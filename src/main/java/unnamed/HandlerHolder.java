/* The main-thread Handler that HandlerFactory builds, with whether work may run at once on its thread. */
package unnamed;

import android.os.Handler;

public final class HandlerHolder {
    public final Handler handler;
    public final boolean immediate;

    public HandlerHolder(Handler handler, boolean immediate) {
        this.handler = handler;
        this.immediate = immediate;
    }
}
