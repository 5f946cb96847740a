/*
 * Holder pairing a FutureTask reference with an atomic started flag; the task field itself is a
 * plain, unsynchronized field.
 */
package unnamed;

import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskState {
    public final AtomicBoolean started = new AtomicBoolean();
    public FutureTask task;
}
