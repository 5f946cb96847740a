package unnamed;

/** Where an HTML page's resources come from: a granted source (null: the files beside the page), or a mismatch with the folder the user picked. */
public final class SourceResolution {
    public final DocumentSource source;
    public final boolean folderMismatch;

    public SourceResolution(DocumentSource source, boolean folderMismatch) {
        this.source = source;
        this.folderMismatch = folderMismatch;
    }
}
