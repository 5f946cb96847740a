// DeferredTask's kinds 0-1 (analytics upload / batch fetch internals, with their constructors); no constructor reaches them, kept out of the build
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Runs one of two deferred steps, picked by which constructor set kind. Kind 0 lets the upload
 * task handle the stored task key at the timestamp, clears its current task, then verifies,
 * prepares and submits the runtime's result store with a completion callback. Kind 1 marks the
 * fetch time on the logger, then logs a failed fetch when no result came, or the count of fetched
 * batches.
 */
final class DeferredTaskDeadKinds implements Runnable {
    public final Object target;
    public final byte kind;
    public final long timestamp;
    public final Object payload;

    public DeferredTaskDeadKinds(UploadTask owner, TaskKey task, long time) {
        this.kind = 0;
        this.target = task;
        this.timestamp = time;
        // A null owner fails here, at construction, rather than later in run.
        this.payload = Objects.requireNonNull(owner);
    }

    public DeferredTaskDeadKinds(AnalyticsLogger logger, long when, BundleResult fetch) {
        this.kind = 1;
        this.target = logger;
        this.timestamp = when;
        this.payload = fetch;
    }

    @Override
    public final void run() {
        // Every kind but 0 takes the default branch, so kind 1 is handled there.
        switch (this.kind) {
            case 0: {
                UploadTask uploadTask = (UploadTask) this.payload;
                uploadTask.handleTask((TaskKey) this.target, false, this.timestamp);
                uploadTask.currentTask = null;
                ResultStore results = ((AnalyticsRuntime) uploadTask.runtime).resultStore();
                results.verify();
                results.prepare();
                results.submit(new CompletionCallback(results, null));
                return;
            }
            default: {
                AnalyticsLogger logger = (AnalyticsLogger) this.target;
                logger.markTime(this.timestamp, "fetch_sgtm_batches");
                BundleResult fetch = (BundleResult) this.payload;
                if (fetch == null) {
                    logger.logCounts("bundles_count_scheduled_for_upload",
                            Collections.singletonMap("sgtm_client_failed_fetch", 1));
                    return;
                }
                List results = fetch.batches;
                if (results.isEmpty()) {
                    return;
                }
                // For example, three batches log the value 3; an empty list logs nothing.
                logger.logCounts("bundles_count_scheduled_for_upload",
                        Collections.singletonMap("sgtm_client_fetched_batches", results.size()));
            }
        }
    }
}
