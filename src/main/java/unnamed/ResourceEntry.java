// One archive entry of an e-book session: the zip entry, the file it extracts to, its measured size and whether it is on disk.
package unnamed;

import java.io.File;
import java.util.zip.ZipEntry;

public final class ResourceEntry {
    public final ZipEntry entry;
    public final File file;
    public long size;
    public boolean committed;

    public ResourceEntry(ZipEntry entry, File file) {
        this.entry = entry;
        this.file = file;
    }
}
