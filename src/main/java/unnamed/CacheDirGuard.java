/* Checks that the share ZIP cache folder is still a real folder (not replaced by a link) while writing into it. */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class CacheDirGuard {
    public final File dir;

    public CacheDirGuard(File dir) {
        this.dir = dir;
    }

    public final void check() throws IOException {
        if (!dir.isDirectory() || Files.isSymbolicLink(dir.toPath()))
            throw new IOException("ZIP cache unavailable");
    }
}
