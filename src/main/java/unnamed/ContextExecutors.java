/* Executor that runs tasks on a context's main thread (API 28+). */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;

public abstract class ContextExecutors {
    public static Executor getMainExecutor(Context context) {
        return context.getMainExecutor();
    }
}
