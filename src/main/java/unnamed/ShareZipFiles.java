/* Housekeeping of the share ZIP cache folder. */
package unnamed;

import java.io.File;

public final class ShareZipFiles {
    public static final long STALE_AGE_MS = 24L * 60 * 60 * 1000;

    private ShareZipFiles() {
    }

    /** Deletes ZIPs left from earlier shares, older than a day (a share in progress keeps its file). */
    public static void pruneStale(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        long cutoff = System.currentTimeMillis() - STALE_AGE_MS;
        for (File file : files) {
            if (file.isFile() && file.lastModified() < cutoff) file.delete();
        }
    }

    public static void deleteQuietly(File file) {
        if (file != null) file.delete();
    }
}
