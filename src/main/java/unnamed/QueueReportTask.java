/* Queues one crash report of a session for upload in the main process's store. */
package unnamed;

public final class QueueReportTask implements Runnable {
    public final MainProcessStore store;
    public final String reportName;
    public final String sessionId;
    public final byte requestType;

    public QueueReportTask(MainProcessStore store, String reportName, String sessionId, byte requestType) {
        this.store = store;
        this.reportName = reportName;
        this.sessionId = sessionId;
        this.requestType = requestType;
    }

    @Override
    public void run() {
        synchronized (store.queued) {
            store.queued.add(this);
        }
    }
}
