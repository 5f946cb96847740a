/* An executor that runs its tasks on the main thread. */
package unnamed;

import java.util.concurrent.Executor;

public interface MainThreadExecutor extends Executor {
}
