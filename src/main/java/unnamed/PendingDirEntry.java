// A directory entry still to visit while walking a compound file's directory tree: its index and parent path.
package unnamed;

public final class PendingDirEntry {
    public final int sector;
    public final String path;

    public PendingDirEntry(int sector, String path) {
        this.sector = sector;
        this.path = path;
    }
}
