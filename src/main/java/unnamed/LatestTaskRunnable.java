/* Task submitted to a latest-task executor: runs the scheduler's work only while its generation is still the newest. */
package unnamed;

import java.util.function.LongConsumer;

import net.telrario.office.system.LatestTaskExecutor;

public final class LatestTaskRunnable implements LongConsumer {
    public final LatestTaskScheduler scheduler;
    public final LatestTaskExecutor executor;

    public LatestTaskRunnable(LatestTaskScheduler scheduler, LatestTaskExecutor executor) {
        this.scheduler = scheduler;
        this.executor = executor;
    }

    @Override
    public final void accept(long generation) {
        if (executor.isCurrent(generation)) {
            scheduler.runLatest(generation, executor);
        }
    }
}
