/* The crash report store of the main process: its context, the reports queued for upload, and the one thread its work runs on. */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MainProcessStore {
    public final Object context;
    public final List<QueueReportTask> queued = new ArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public MainProcessStore(Context context) {
        this.context = context;
    }

    public void call(Runnable task) {
        worker.execute(task);
    }
}
