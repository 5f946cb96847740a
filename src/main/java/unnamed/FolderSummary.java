/* Size summary of a folder: files counted and their total bytes; partial when the count stopped early. */
package unnamed;

public final class FolderSummary {
    public final long fileCount;
    public final long totalBytes;
    public final boolean partial;

    public FolderSummary(long fileCount, long totalBytes, boolean partial) {
        this.fileCount = fileCount;
        this.totalBytes = totalBytes;
        this.partial = partial;
    }
}
