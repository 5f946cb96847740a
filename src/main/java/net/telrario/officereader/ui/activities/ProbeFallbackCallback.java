package net.telrario.officereader.ui.activities;

import java.util.function.Consumer;

import net.telrario.office.util.DocumentZipDirectoryReadException;

// The office file's zip directory could not be read while probing its format: the viewer shows
// its unreadable-document notice instead of opening it.
public final class ProbeFallbackCallback implements Consumer<DocumentZipDirectoryReadException> {
    public final ViewOfficeActivity activity;
    public final String filePath;
    public final byte kind;

    public ProbeFallbackCallback(ViewOfficeActivity activity, String filePath, byte kind) {
        this.activity = activity;
        this.filePath = filePath;
        this.kind = kind;
    }

    @Override
    public void accept(DocumentZipDirectoryReadException error) {
        ViewOfficeActivity a = activity;
        if (a.isFinishing() || a.isDestroyed() || filePath == null || !filePath.equals(a.filePath)) return;
        a.fileTypeProbe = null;
        a.showDirectoryNotice(false);
    }
}
