/* Schedules work on a latest-task executor, where only the newest submitted task still counts. */
package unnamed;

import net.telrario.office.system.LatestTaskExecutor;

public abstract class LatestTaskScheduler {
    public boolean enabled;
    public LatestTaskExecutor executor;

    /** Runs on the executor's thread for a task of the given generation. */
    public abstract void runLatest(long generation, LatestTaskExecutor executor);
}
