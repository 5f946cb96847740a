/*
 * Schedules a single delayed task, ten minutes after the first successful start across all
 * instances. It wraps a ScheduledRunnable in an AbstractFutureTask and submits that to the
 * executor of the supplied SchedulerHolder. It then wraps the pending result in a
 * ScheduledTaskFuture, which runs a MetricsFlushTask on completion.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class PeriodicTaskScheduler implements Startable
{
    public static boolean scheduled;
    public final Supplier2 schedulerSupplier;
    
    public PeriodicTaskScheduler(final Supplier2 schedulerSupplier) {
        this.schedulerSupplier = schedulerSupplier;
    }
    
    @Override
    public final void start() {
        synchronized (PeriodicTaskScheduler.class) {
            // The flag is static and read under the class lock, so it covers every instance, and
            // later starts do nothing.
            if (!PeriodicTaskScheduler.scheduled) {
                final ScheduledCallback callback = new ScheduledCallback(this);
                final TimeUnit minutes = TimeUnit.MINUTES;
                final Object value = this.schedulerSupplier.get();
                final ScheduledRunnable runnable = new ScheduledRunnable(this, callback, (SchedulerHolder)value, (byte)6);
                ((SchedulerHolder)value).getClass();
                final AbstractFutureTask abstractFutureTask = new AbstractFutureTask(Executors.callable((Runnable)runnable, null));
                final ScheduledTaskFuture scheduledTaskFuture = new ScheduledTaskFuture(abstractFutureTask, ((SchedulerHolder)value).executor.schedule((Runnable)abstractFutureTask, 10L, minutes));
                scheduledTaskFuture.addListener(new MetricsFlushTask((byte)24, scheduledTaskFuture), ImmediateExecutor.INSTANCE);
                // Set only after scheduling succeeds; if an earlier step throws, the next start
                // tries again.
                PeriodicTaskScheduler.scheduled = true;
            }
        }
    }
}
