/* A compound-file directory entry still to visit: its index and the path of the storage it lies in. */
package unnamed;

public final class DirectoryEntryRef {
    public final int index;
    public final String parentPath;

    public DirectoryEntryRef(int index, String parentPath) {
        this.index = index;
        this.parentPath = parentPath;
    }
}
