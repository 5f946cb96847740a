/* One file to pack into the share ZIP: its name, its size (-1 unknown) and how to open it. */
package unnamed;

import java.io.InputStream;
import java.util.function.Supplier;

public final class ZipEntrySource {
    public final String name;
    public final long size;
    public final Supplier opener;

    public ZipEntrySource(String name, long size, Supplier opener) {
        this.name = name;
        this.size = size;
        this.opener = opener;
    }

    public final InputStream open() {
        return (InputStream) opener.get();
    }
}
