package androidx.work;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Each callback is a suspending function seen from Java. Return Unit.INSTANCE when the work is
 * done inline. If a method returns the suspend marker instead, it must later resume the given
 * continuation, or the caller's coroutine never continues.
 */
public interface ExecutionEventListener {
    /**
     * Called when a {@link ListenableWorker} starts executing.
     *
     * @param runAttemptCount The {@link WorkInfo} of the work.
     * @param continuation    A {@link Continuation} to resume the coroutine.
     * @return {@link Unit#INSTANCE} if the event was handled synchronously, or {@link kotlin.coroutines.intrinsics.CoroutineSingletons#COROUTINE_SUSPENDED}
     * if it will be resumed later.
     */
    Object onStarted(WorkInfo runAttemptCount, Continuation<? super Unit> continuation);

    /**
     * Called when a {@link ListenableWorker} completes its execution and provides the final result.
     *
     * @param result          The {@link ListenableWorker.Result} of the work.
     * @param runAttemptCount The {@link WorkInfo} of the work.
     * @param continuation    A {@link Continuation} to resume the coroutine.
     * @return {@link Unit#INSTANCE} if the event was handled synchronously, or {@link kotlin.coroutines.intrinsics.CoroutineSingletons#COROUTINE_SUSPENDED}
     * if it will be resumed later.
     */
    Object onFinished(ListenableWorker.Result result, WorkInfo runAttemptCount, Continuation<? super Unit> continuation);

    /**
     * Called when a {@link ListenableWorker} is stopped before it finishes its work.
     *
     * @param reason          The reason why the worker was stopped.
     * @param runAttemptCount The {@link WorkInfo} of the work.
     * @param continuation    A {@link Continuation} to resume the coroutine.
     * @return {@link Unit#INSTANCE} if the event was handled synchronously, or {@link kotlin.coroutines.intrinsics.CoroutineSingletons#COROUTINE_SUSPENDED}
     * if it will be resumed later.
     */
    Object onStopped(int reason, WorkInfo runAttemptCount, Continuation<? super Unit> continuation);

    /**
     * Called when the work throws an exception.
     *
     * @param throwable       The thrown exception.
     * @param runAttemptCount The {@link WorkInfo} of the work.
     * @param continuation    A {@link Continuation} to resume the coroutine.
     * @return {@link Unit#INSTANCE} if the event was handled synchronously, or {@link kotlin.coroutines.intrinsics.CoroutineSingletons#COROUTINE_SUSPENDED}
     * if it will be resumed later.
     */
    Object onException(Throwable throwable, WorkInfo runAttemptCount, Continuation<? super Unit> continuation);
}
