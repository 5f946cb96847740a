/* Executor that posts each task to a handler; refuses tasks once the handler's looper has quit. */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class HandlerBackedExecutor implements Executor {
    public final byte kind;
    public final Handler handler;

    public HandlerBackedExecutor(Handler handler, byte kind) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public void execute(Runnable command) {
        if (!handler.post(command)) {
            throw new RejectedExecutionException(handler + " is shutting down");
        }
    }
}
