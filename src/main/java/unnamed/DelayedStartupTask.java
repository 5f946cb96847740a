/*
 * Schedules one task to run ten minutes after the first call to zza, once per process no matter
 * how many instances exist. The check and the setting of the static started flag both happen under
 * the class lock; the scheduler comes from the injected provider, and a completion listener is
 * attached to the scheduled future.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class DelayedStartupTask implements i6a {
    /**
     * Shared by every instance. It is set only after schedule returns, so if scheduling throws it
     * stays false and a later call tries again.
     */
    public static boolean started;
    public final ObjectProvider schedulerProvider;

    public DelayedStartupTask(ObjectProvider schedulerProvider) {
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public final void zza() {
        synchronized (DelayedStartupTask.class) {
            if (!started) {
                qa2 task = new qa2(this);
                TimeUnit timeUnit = TimeUnit.MINUTES;
                sj4 executor = (sj4) this.schedulerProvider.get();
                ow9 runnable = new ow9(this, task, executor, (byte) 6);
                bw6 futureTask = new bw6(Executors.callable(runnable, null));
                // The wrapped runnable runs once, ten minutes from now, on the scheduler held in
                // executor.c.
                ScheduledFuture future = executor.c.schedule(futureTask, 10L, timeUnit);
                oj4 scheduledTask = new oj4(futureTask, future);
                scheduledTask.b(new iq8((byte) 24, scheduledTask), mm1.INSTANCE);
                started = true;
            }
        }
    }
}
