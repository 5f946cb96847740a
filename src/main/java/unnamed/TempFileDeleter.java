package unnamed;

import java.io.File;

/**
 * Deletes a temporary file (a recovery copy or an editor draft) when run, usually off the
 * main thread. The kind only records which caller made it.
 */
public final class TempFileDeleter implements Runnable {

    private final File file;
    private final byte kind;

    public TempFileDeleter(File file, byte kind) {
        this.file = file;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (file != null && file.exists() && !file.delete()) {
            file.deleteOnExit();
        }
    }
}
