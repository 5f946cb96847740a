/*
 * Runnable that carries out one of two view-model jobs. The constructor that is used fixes which
 * one: kind 0 works on the editor store, and kind 1 handles the end of a save on the view model.
 * The two constructors differ only in where the boolean parameter comes.
 */
package unnamed;

import java.io.IOException;

import net.telrario.officereader.ui.text.WindowedTextEditorStore;
import net.telrario.officereader.viewmodels.LargeTextEditorViewModel;

public final class LargeTextEditorTask implements Runnable {

    public final byte kind;
    public final LargeTextEditorViewModel viewModel;
    public final int position;
    public final String pageText;
    public final boolean flag;

    /**
     * Kind 0: the boolean asks for the store to be closed instead of having a page replaced.
     */
    public LargeTextEditorTask(LargeTextEditorViewModel largeTextEditorViewModel, boolean closeStore,
                               int position, String pageText) {
        kind = 0;
        viewModel = largeTextEditorViewModel;
        this.flag = closeStore;
        this.position = position;
        this.pageText = pageText;
    }

    /**
     * Kind 1: the boolean becomes forcedDirty when the saved page is the current one.
     */
    public LargeTextEditorTask(LargeTextEditorViewModel largeTextEditorViewModel, int position,
                               String pageText, boolean selection) {
        kind = 1;
        viewModel = largeTextEditorViewModel;
        this.flag = selection;
        this.position = position;
        this.pageText = pageText;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                WindowedTextEditorStore windowedTextEditorStore = viewModel.store;
                // A missing store makes this a no-op. Closing takes priority over replacing, and a
                // negative position skips the replacement.
                if (windowedTextEditorStore != null) {
                    if (flag) {
                        windowedTextEditorStore.close();
                        return;
                    } else if (position >= 0) {
                        try {
                            windowedTextEditorStore.replacePage(position, pageText);
                            return;
                        } catch (IOException | RuntimeException ignored) {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            default:
                // Cleared first so that a follow-up persist call can start a new save even when
                // the model is closed.
                viewModel.persisting = false;
                if (!viewModel.closed) {
                    // originalText and forcedDirty are updated only when the saved position is
                    // still the page being shown.
                    if (position == viewModel.page) {
                        viewModel.originalText = pageText;
                        viewModel.forcedDirty = flag;
                    }
                    if (!viewModel.busyFlag) {
                        viewModel.notifyUpdate();
                        // If the text changed while the save was running, it is saved again. For
                        // example, after saving "ab" with the text now "abc", persist runs once
                        // more.
                        if (!pageText.equals(viewModel.text)) {
                            viewModel.persist();
                        }
                    }
                }
        }
    }
}
