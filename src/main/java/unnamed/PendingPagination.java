// A page count and position waiting to be written for one file; later records before the write update it in place.
package unnamed;

import android.content.Context;

import java.util.concurrent.ScheduledFuture;

public final class PendingPagination {
    public final Context writer;
    public final String filePath;
    public int total;
    public int position;
    public long sourceSize;
    public long sourceLastModified;
    public long updatedAt = System.currentTimeMillis();
    public ScheduledFuture<?> future;

    public PendingPagination(Context writer, String filePath, int total, int position, long sourceSize,
                             long sourceLastModified) {
        this.writer = writer;
        this.filePath = filePath;
        this.total = total;
        this.position = position;
        this.sourceSize = sourceSize;
        this.sourceLastModified = sourceLastModified;
    }
}
