/*
 * Reacts to a work result by submitting a SerialTaskRunner to the executor. The runner is built
 * from the database, the returned WorkSpec, the id list and the completion sink, so processing
 * runs wherever the executor schedules it.
 */
package unnamed;

import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.WorkDatabase;

import java.util.concurrent.Executor;

public final class WorkEnqueueCallback implements ResultCallback2 {
    public final Executor executor;
    public final WorkDatabase workDatabase;
    public final WorkIdList workIdList;
    public final CompletionSink completionSink;

    public WorkEnqueueCallback(Executor executor, WorkDatabase workDatabase, WorkIdList workIdList, CompletionSink completionSink) {
        this.executor = executor;
        this.workDatabase = workDatabase;
        this.workIdList = workIdList;
        this.completionSink = completionSink;
    }

    @Override
    public final void onResult(WorkSpec workSpec, boolean reschedule) {
        // A new runner is created for each result.
        this.executor.execute(new SerialTaskRunner(this.workDatabase, workSpec, this.workIdList, this.completionSink, (byte) 14));
    }
}
