package unnamed;

import java.util.function.Consumer;

import net.telrario.officereader.ui.activities.ViewMarkDownActivity;

/** The Markdown viewer's "load again" step: 0 after a shared file was copied in, 1 after a folder grant for its linked files. */
public final class ResolvedFileCallback implements Runnable, Consumer<Object> {
    public final ViewMarkDownActivity activity;
    public final byte kind;

    public ResolvedFileCallback(ViewMarkDownActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.loadDocument();
        }
    }

    @Override
    public void accept(Object document) {
        run();
    }
}
