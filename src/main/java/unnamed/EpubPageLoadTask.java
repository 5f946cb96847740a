// Reads one e-book page off the UI thread, transforms its HTML and hands it to the callback on the main thread (null when it failed).
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

import net.telrario.officereader.ui.activities.epub.EpubContentViewModel;

public final class EpubPageLoadTask implements Runnable {
    public final EpubContentViewModel viewModel;
    public final int index;
    public final EpubContentViewModel.PageContentTransformer transformer;
    public final EpubContentViewModel.PageLoadCallback callback;

    public EpubPageLoadTask(EpubContentViewModel viewModel, int index,
                            EpubContentViewModel.PageContentTransformer transformer,
                            EpubContentViewModel.PageLoadCallback callback) {
        this.viewModel = viewModel;
        this.index = index;
        this.transformer = transformer;
        this.callback = callback;
    }

    @Override
    public void run() {
        String html;
        try {
            html = viewModel.readPageContent(index);
            // The transformer is optional, and null content is passed on without being
            // transformed.
            if (html != null && transformer != null) html = transformer.transform(html);
        } catch (InterruptedIOException cancelled) {
            return;
        } catch (IOException | RuntimeException error) {
            ErrorLogger.log(error);
            html = null;
        }
        // A thread interrupted after a read that succeeded also posts nothing.
        if (Thread.currentThread().isInterrupted()) return;
        // This is a separate local because the lambda can capture only an effectively final
        // variable, and html is assigned in more than one branch.
        String content = html;
        viewModel.mainHandler.post(() -> callback.onLoaded(content));
    }
}
