// Counts the bytes a package rewrite produces and stops it past the entry and total read limits.
package unnamed;

import java.io.IOException;

import net.telrario.office.fc.openxml4j.util.ZipReadPolicy;

public final class ProgressTracker {
    public long totalBytes;

    public void update(long delta, long entryBytes) throws IOException {
        totalBytes += delta;
        ZipReadPolicy.checkEntrySize(entryBytes);
        ZipReadPolicy.checkTotalSize(totalBytes);
    }
}
