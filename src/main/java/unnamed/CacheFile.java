/*
 * File.createTempFile and a read-write RandomAccessFile are paired here. close undoes both,
 * ignoring errors from closing the handle.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

// A temporary random-access file in a cache folder, deleted when closed.
public final class CacheFile {
    public final File file;
    public final RandomAccessFile access;

    public CacheFile(File directory) throws IOException {
        this.file = File.createTempFile("text", ".cache", directory);
        try {
            this.access = new RandomAccessFile(file, "rw");
        } catch (IOException e) {
            file.delete();
            throw e;
        }
    }

    public void close() {
        try {
            access.close();
        } catch (IOException ignored) {
        }
        file.delete();
    }
}
