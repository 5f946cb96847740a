package androidx.work;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * A {@link ScheduleEventListener} is used to observe {@link WorkInfo} changes.
 */
public interface ScheduleEventListener {
    /**
     * Called when {@link WorkInfo} is enqueued
     *
     * @param workInfo          Newly enqueued work.
     * @param continuation      A {@link Continuation} to resume the coroutine.
     * @return {@link Unit#INSTANCE} if the call was executed immediately, or
     * {@link kotlin.coroutines.intrinsics.CoroutineSingletons#COROUTINE_SUSPENDED} if it was suspended and
     * will be resumed later using the `continuation` object.
     */
    default Object onEnqueued(WorkInfo workInfo, Continuation<? super Unit> continuation) {
        // The default completes at once without suspending, so implementers override only the
        // events they care about.
        return Unit.INSTANCE;
    }

    /**
     * Called when {@link WorkInfo} is updated
     *
     * @param old         old state of {@link WorkInfo}
     * @param current     new state of {@link WorkInfo}
     * @param continuation      A {@link Continuation} to resume the coroutine.
     * @return {@link Unit#INSTANCE} if the call was executed immediately, or
     * {@link kotlin.coroutines.intrinsics.CoroutineSingletons#COROUTINE_SUSPENDED} if it was suspended and
     * will be resumed later using the `continuation` object.
     */
    default Object onUpdated(WorkInfo old, WorkInfo current, Continuation<? super Unit> continuation) {
        // No-op default: the update is acknowledged immediately and the continuation is never
        // used.
        return Unit.INSTANCE;
    }

    /**
     * Called when work is cancelled
     *
     * @param current           new state of {@link WorkInfo}
     * @param continuation      A {@link Continuation} to resume the coroutine.
     * @return {@link Unit#INSTANCE} if the call was executed immediately, or
     * {@link kotlin.coroutines.intrinsics.CoroutineSingletons#COROUTINE_SUSPENDED} if it was suspended and
     * will be resumed later using the `continuation` object.
     */
    default Object onCancelled(WorkInfo current, Continuation<? super Unit> continuation) {
        // No-op default. Returning Unit.INSTANCE tells the caller there is nothing to wait for.
        return Unit.INSTANCE;
    }

    /**
     * Called when {@link WorkInfo} is unblocked.
     *
     * @param current     new state of {@link WorkInfo}
     * @param continuation      A {@link Continuation} to resume the coroutine.
     * @return {@link Unit#INSTANCE} if the call was executed immediately, or
     * {@link kotlin.coroutines.intrinsics.CoroutineSingletons#COROUTINE_SUSPENDED} if it was suspended and
     * will be resumed later using the `continuation` object.
     */
    default Object onUnblocked(WorkInfo current, Continuation<?super Unit> continuation) {
        // No-op default. Like the others, it never suspends, so a listener that ignores unblocking
        // adds no delay.
        return Unit.INSTANCE;
    }

    /**
     * Called when a prerequisite of {@link WorkInfo} failed.
     *
     * @param current    new state of {@link WorkInfo}
     * @param continuation A {@link Continuation} to resume the coroutine.
     * @return {@link Unit#INSTANCE} if the call was executed immediately, or
     * {@link kotlin.coroutines.intrinsics.CoroutineSingletons#COROUTINE_SUSPENDED} if it was suspended and
     * will be resumed later using the `continuation` object.
     */
    default Object onPrerequisiteFailed(WorkInfo current, Continuation<? super Unit> continuation) {
        // No-op default. An override that needs asynchronous work must return the suspend marker
        // and resume the continuation itself.
        return Unit.INSTANCE;
    }
}
