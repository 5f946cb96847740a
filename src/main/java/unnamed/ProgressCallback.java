package unnamed;

import java.io.File;
import java.io.IOException;

/** Watches a text export as it is written: stops it with an IOException before the target folder runs out of space. */
public final class ProgressCallback {
    private static final long RESERVE = 1L << 20;
    public final File directory;
    public long written;

    public ProgressCallback(File directory) {
        this.directory = directory;
    }

    public void advance(long bytes) throws IOException {
        long before = written >> 20;
        written += bytes;
        if ((written >> 20) != before || written < RESERVE) {
            long free = directory.getUsableSpace();
            if (free != 0 && free < RESERVE) {
                throw new IOException("Not enough free space in " + directory);
            }
        }
    }
}
