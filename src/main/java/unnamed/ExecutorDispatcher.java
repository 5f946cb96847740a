/*
 * Adapts a plain Executor to the Dispatcher contract. Immediate blocks go straight to the
 * executor. Delayed work is scheduled on it only when it is a ScheduledExecutorService, and
 * otherwise goes to the default dispatcher. A rejection cancels the job found in the caller's
 * context with a CancellationException whose cause is the rejection, then hands the work to a
 * fallback so it still runs. Two dispatchers are equal when they wrap the same executor instance,
 * and close shuts that executor down when it is an ExecutorService.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorDispatcher extends ClosableExecutorBase implements Dispatcher {
    public final Executor executor;

    public ExecutorDispatcher(Executor executor) {
        this.executor = executor;
        // Turns on remove-on-cancel for a ScheduledThreadPoolExecutor through reflection, so a
        // cancelled delayed task leaves the work queue at once. A null method handle or any
        // failure during the call is ignored, which leaves the executor's default policy in place.
        Method setRemoveOnCancelPolicy = ExecutorReflection.setRemoveOnCancelPolicy;
        try {
            ScheduledThreadPoolExecutor executor2 = executor instanceof ScheduledThreadPoolExecutor ? (ScheduledThreadPoolExecutor) executor : null;
            if (executor2 != null && setRemoveOnCancelPolicy != null) {
                setRemoveOnCancelPolicy.invoke(executor2, Boolean.TRUE);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Resumes the continuation after timeMillis on the executor's scheduler when there is one. If
     * the schedule call is rejected, the job in the continuation's context is cancelled first. A
     * plain Executor and a rejected schedule both end in the default dispatcher's scheduleResume.
     */
    @Override
    public void scheduleResume(long timeMillis, nd0 continuation) {
        Executor executor = this.executor;
        ScheduledExecutorService scheduler = executor instanceof ScheduledExecutorService ? (ScheduledExecutorService) executor : null;

        ScheduledFuture scheduledTask = null;
        if (scheduler != null) {
            ResumeTask resumeTask = new ResumeTask(this, continuation, (byte) 13);
            ResourceScope context = continuation.e;
            try {
                scheduledTask = scheduler.schedule(resumeTask, timeMillis, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException ex) {
                CancellationException cancellation = new CancellationException("The task was rejected");
                cancellation.initCause(ex);
                // The job is looked up under ByteCodec.key; a context without one just skips the
                // cancellation.
                CoroutineJob job = (CoroutineJob) context.get(ByteCodec.key);
                if (job != null) {
                    job.cancel(cancellation);
                }
            }
        }

        if (scheduledTask != null) {
            // The continuation receives a handle wrapping the scheduled future; this branch is
            // reached only when the schedule call succeeded.
            continuation.x(new FutureHandle((byte) 0, scheduledTask));
        } else {
            DispatcherDefaults.defaultDispatcher.scheduleResume(timeMillis, continuation);
        }
    }

    /**
     * Only an ExecutorService can be shut down, so a plain Executor is left untouched. After
     * shutdown, new submissions are rejected and take the rejection paths in this class.
     */
    @Override
    public void close() {
        Executor executor = this.executor;
        ExecutorService executorService = executor instanceof ExecutorService ? (ExecutorService) executor : null;
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    /**
     * Equality compares executor references, not executor equality, which matches hashCode's use
     * of the identity hash.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ExecutorDispatcher) {
            return ((ExecutorDispatcher) obj).executor == this.executor;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this.executor);
    }

    /**
     * Uses the same scheduling, rejection and fallback steps as scheduleResume. It returns a
     * FutureDisposable over the scheduled future, or whatever the default dispatcher returns when
     * the fallback is used.
     */
    @Override
    public Disposable scheduleTask(long timeMillis, Runnable runnable, ResourceScope context2) {
        Executor executor = this.executor;
        ScheduledExecutorService scheduler = executor instanceof ScheduledExecutorService ? (ScheduledExecutorService) executor : null;

        ScheduledFuture scheduledTask = null;
        if (scheduler != null) {
            try {
                scheduledTask = scheduler.schedule(runnable, timeMillis, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException ex) {
                CancellationException cancellation = new CancellationException("The task was rejected");
                cancellation.initCause(ex);
                CoroutineJob job = (CoroutineJob) context2.get(ByteCodec.key);
                if (job != null) {
                    job.cancel(cancellation);
                }
            }
        }

        if (scheduledTask != null) {
            return new FutureDisposable(scheduledTask);
        }
        return DispatcherDefaults.defaultDispatcher.scheduleTask(timeMillis, runnable, context2);
    }

    /**
     * On rejection, for example after close, the context's job is cancelled and the block is still
     * passed to DispatcherRef.fallback, so it is not silently dropped.
     */
    @Override
    public void execute(ResourceScope context, Runnable block) {
        try {
            this.executor.execute(block);
        } catch (RejectedExecutionException ex) {
            CancellationException cancellation = new CancellationException("The task was rejected");
            cancellation.initCause(ex);
            CoroutineJob job = (CoroutineJob) context.get(ByteCodec.key);
            if (job != null) {
                job.cancel(cancellation);
            }
            DispatcherRef.fallback.execute(context, block);
        }
    }

    @Override
    public Executor executor() {
        return this.executor;
    }

    @Override
    public String toString() {
        return this.executor.toString();
    }
}
