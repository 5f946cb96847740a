package net.telrario.officereader.ui;

// What the reading-info block of the properties sheet shows: the document overview snapshot, when
// the file was last opened (0 for never) and the storage label (a string resource, 0 for none).
public final class ReadingState {
    public final FilePropertiesReadingInfo.Snapshot snapshot;
    public final long lastOpenedAt;
    public final int completionRes;

    public ReadingState(FilePropertiesReadingInfo.Snapshot snapshot, long lastOpenedAt, int completionRes) {
        this.snapshot = snapshot;
        this.lastOpenedAt = lastOpenedAt;
        this.completionRes = completionRes;
    }
}
