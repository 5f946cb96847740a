package net.telrario.officereader.ui.activities;

import java.util.function.Consumer;

// The office viewer's content probe answered with the name that carries the file's real format:
// the viewer opens the file as that format (or by its own name when the probe found none).
public final class ProbeResultCallback implements Consumer<String> {
    public final ViewOfficeActivity activity;
    public final String filePath;
    public final boolean needsProbe;

    public ProbeResultCallback(ViewOfficeActivity activity, String filePath, boolean needsProbe) {
        this.activity = activity;
        this.filePath = filePath;
        this.needsProbe = needsProbe;
    }

    @Override
    public void accept(String detectedName) {
        ViewOfficeActivity a = activity;
        // A result for a file the viewer no longer shows is dropped.
        if (a.isFinishing() || a.isDestroyed() || filePath == null || !filePath.equals(a.filePath)) return;
        a.fileTypeProbe = null;
        a.overrideSourcePath = filePath;
        a.overrideFilePath = detectedName == null || detectedName.isEmpty() ? filePath : detectedName;
        a.openDocument();
    }
}
