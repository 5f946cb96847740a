package unnamed;

import java.io.File;

/**
 * An editor's unsaved state taken for the draft file: the text (also read as source), whether it
 * differs from the saved document, the loaded document it edits, and the draft file to write.
 */
public final class DraftSnapshot {
    public final String text;
    public final String source;
    public final boolean dirty;
    public final Object document;
    public final File file;

    public DraftSnapshot(String text, boolean dirty, Object document, File file) {
        this.text = text;
        this.source = text;
        this.dirty = dirty;
        this.document = document;
        this.file = file;
    }
}
