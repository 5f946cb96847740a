package unnamed;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.telrario.officereader.ui.tablet.TabletPreviewLoader;

// A small background check of the tablet preview loader (file info, edit availability): it runs
// on the loader's thread and reports on the main thread unless a newer check replaced it.
public final class PendingLoad implements Runnable {
    public final TabletPreviewLoader loader;
    public final Supplier supplier;
    public volatile Consumer callback;
    public volatile Object posted;
    public boolean started;

    public PendingLoad(TabletPreviewLoader loader, Supplier supplier, Consumer callback) {
        this.loader = loader;
        this.supplier = supplier;
        this.callback = callback;
    }

    @Override
    public void run() {
        Object value;
        try {
            value = supplier.get();
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
            value = null;
        }
        final Object result = value;
        Runnable deliver = () -> {
            Consumer target = callback;
            if (target == null || !loader.isCurrentTask(this)) {
                return;
            }
            synchronized (loader.lock) {
                loader.pendingTask = null;
                posted = null;
            }
            target.accept(result);
            synchronized (loader.lock) {
                loader.startPending();
            }
        };
        posted = deliver;
        loader.mainHandler.post(deliver);
    }
}
