// A folder's size as DirectorySizes counts it: files, bytes, and whether the walk was cut short.
package unnamed;

public final class FolderSizeInfo {
    public long fileCount;
    public long totalBytes;
    public boolean incomplete;
}
