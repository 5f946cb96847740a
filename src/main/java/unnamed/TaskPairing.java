/*
 * Joins two tasks into one completion source, and copies fixed runs of longs between arrays.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TaskPairing {
    public static final DirectExecutor defaultExecutor = new DirectExecutor((byte) 2);

    public static TaskCompletionSource pairTasks(Result2 aTask, Result2 bTask) {
        DocumentConverter documentConverter = new DocumentConverter((byte) 11);
        TaskCompletion taskCompletion = new TaskCompletion((TaggedHolder) documentConverter.delegate);
        AtomicBoolean completed = new AtomicBoolean(false);

        // Both listeners share this one action and one AtomicBoolean, so whichever task finishes
        // reaches the same completion state.
        EventDispatchAction dispatchAction = new EventDispatchAction(taskCompletion, completed, documentConverter, (byte) 3);

        DirectExecutor executor = defaultExecutor;
        aTask.addListener(executor, dispatchAction);
        bTask.addListener(executor, dispatchAction);

        return taskCompletion.source;
    }

    /**
     * Copies exactly seven values, source[0..6] into target[startIndex..startIndex+6]. For
     * example, startIndex 3 fills target[3] through target[9]. An array that is too short throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void copyLongs(long[] source, long[] target, int startIndex) {
        target[startIndex] = source[0];
        target[startIndex + 1] = source[1];
        target[startIndex + 2] = source[2];
        target[startIndex + 3] = source[3];
        target[startIndex + 4] = source[4];
        target[startIndex + 5] = source[5];
        target[startIndex + 6] = source[6];
    }
}
