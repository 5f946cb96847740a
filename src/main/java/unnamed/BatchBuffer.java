/*
 * Adds records to a batch and reports whether it can take more. A record is refused if its start
 * hour differs from the first record's, or if it would bring the running size to the byte limit
 * while the batch is not empty. Otherwise the record is stored with its timestamp.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Collects records into a batch bounded by hour, total size and record count.
 */
public final class BatchBuffer {
    public final EventStore store;
    public Session session;
    public long totalSize;
    public ArrayList items;
    public ArrayList timestamps;

    public BatchBuffer(EventStore store) { this.store = store; }

    public final boolean addToBatch(long timestamp, ListRecordMessage amount) {
        if (items == null) items = new ArrayList();
        if (timestamps == null) timestamps = new ArrayList();

        // All records of a batch must fall within the same hour
        if (!items.isEmpty()) {
            // Start times are divided down to whole hours since the epoch, so records at 10:59:59
            // and 11:00:00 go to different batches.
            long d = ((ListRecordMessage) items.get(0)).getStartTime() / 1000 / 60 / 60;
            long r = amount.getStartTime() / 1000 / 60 / 60;
            if (d != r) return false;
        }

        long newTotal = totalSize + amount.getSize(null);
        if (!items.isEmpty()) {
            store.getConfig();
            // The first record is always accepted, even if it alone reaches the byte limit.
            if (newTotal >= Math.max(0, ((Integer) Settings.maxBatchBytes.get(null)).intValue())) {
                return false;
            }
        }

        totalSize = newTotal;
        items.add(amount);
        timestamps.add(timestamp);

        String sessionId = session != null ? session.getId() : null;
        // A false return here means the record was kept but the count limit, raised to at least 1,
        // is reached. With a limit of 3, the third add returns false.
        return items.size() < Math.max(1, store.getConfig().getInt(sessionId, Settings.maxBatchCount));
    }
}
