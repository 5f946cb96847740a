package unnamed;

import java.util.function.Consumer;

import net.telrario.officereader.ui.activities.ViewIpynbActivity;

/** The notebook viewer's "set up again" step: 0 after a shared file was copied in, 1 after a folder grant for its linked files. */
public final class ContentResultCallback implements Runnable, Consumer<Object> {
    public final ViewIpynbActivity activity;
    public final byte kind;

    public ContentResultCallback(ViewIpynbActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.setupViewer();
        }
    }

    @Override
    public void accept(Object document) {
        run();
    }
}
