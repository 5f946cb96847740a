package unnamed;

import net.telrario.officereader.ui.activities.ViewTextActivity;

// Runs once a shared text document's content URI was resolved to a file: loads it.
public final class ContentFileCallback implements Runnable {
    public final ViewTextActivity activity;
    public final byte kind;

    public ContentFileCallback(ViewTextActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.loadFile();
    }
}
