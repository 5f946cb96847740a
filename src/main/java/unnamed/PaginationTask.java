// The debounced write of one pending pagination record: taken off the queue, then written with its latest values.
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;

import net.telrario.officereader.services.WordPaginationStore;

/**
 * Runs one queued pagination write. Under the queue's lock it checks that its record is still the
 * one mapped to the file path, removes it and copies its fields. It then writes them outside the
 * lock through WordPaginationStore.writeEntry into a folder under the no-backup directory.
 */
public final class PaginationTask implements Runnable {
    public final PaginationQueue queue;
    public final PendingPagination pending;
    public final byte kind;

    public PaginationTask(PaginationQueue queue, PendingPagination pending, byte kind) {
        this.queue = queue;
        this.pending = pending;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        int total, position;
        long size, modified, updatedAt;
        synchronized (queue) {
            LinkedHashMap<String, PendingPagination> map = (LinkedHashMap<String, PendingPagination>) queue.second;
            // A different or missing entry means a newer record replaced this one or it was
            // already taken, so this task writes nothing.
            if (map.get(pending.filePath) != pending) return;
            map.remove(pending.filePath);
            // The values are copied while the lock is held, so the write uses one consistent set
            // even if the record changes afterwards.
            total = pending.total;
            position = pending.position;
            size = pending.sourceSize;
            modified = pending.sourceLastModified;
            updatedAt = pending.updatedAt;
        }
        // A failed write goes to ErrorReporter2 and is not thrown. The entry has already left the
        // map, so nothing here retries it.
        try {
            File dir = new File(pending.writer.getNoBackupFilesDir(), "word-pagination-v1");
            WordPaginationStore.writeEntry(dir, pending.filePath, total, position, size, modified, updatedAt);
        } catch (IOException | RuntimeException e) {
            ErrorReporter2.report(e);
        }
    }
}
