package unnamed;

import java.util.function.Consumer;

import net.telrario.officereader.ui.activities.ViewMathmlActivity;

/** The MathML viewer's "load again" step: 0 after a shared file was copied in, 1 after a folder grant for its linked files. */
public final class ViewerResultConsumer implements Runnable, Consumer<Object> {
    public final ViewMathmlActivity activity;
    public final byte kind;

    public ViewerResultConsumer(ViewMathmlActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.loadDocumentFile();
        }
    }

    @Override
    public void accept(Object document) {
        run();
    }
}
