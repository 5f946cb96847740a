// What the central directory of an office package declares: each part's uncompressed size and their total.
package unnamed;

import java.util.HashMap;

public final class ZipPackageIndex {
    public final byte kind;
    public final HashMap<String, Long> partSizes = new HashMap<>();
    public long uncompressedSize;

    public ZipPackageIndex(byte kind) {
        this.kind = kind;
    }
}
