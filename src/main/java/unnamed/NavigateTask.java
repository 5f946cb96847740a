/*
 * Store work runs on the calling thread, and the view model's fields change only inside one block
 * posted to its main handler, so they change together. On failure only the busy flag is cleared,
 * and an open problem for the target page is reported.
 */
package unnamed;

import java.io.IOException;

import net.telrario.officereader.ui.text.WindowedTextEditorStore;
import net.telrario.officereader.viewmodels.LargeTextEditorViewModel;

/** Moves the large-text editor to another page: stores the current page's text, reads the next page off the main thread, then shows it. */
public final class NavigateTask implements Runnable {
    public final LargeTextEditorViewModel viewModel;
    public final int page;
    public final String text;
    public final int nextPage;
    public final boolean preserveOffset;

    public NavigateTask(LargeTextEditorViewModel viewModel, int page, String text, int nextPage, boolean preserveOffset) {
        this.viewModel = viewModel;
        this.page = page;
        this.text = text;
        this.nextPage = nextPage;
        this.preserveOffset = preserveOffset;
    }

    @Override
    public void run() {
        LargeTextEditorViewModel vm = viewModel;
        try {
            // The edited page is saved before the read, so isDirty afterwards counts this edit.
            vm.store.replacePage(page, text);
            String nextText = vm.store.readPage(nextPage);
            boolean dirty = vm.store.isDirty();
            WindowedTextEditorStore.EndingContext ending = vm.store.endingContext(nextPage);
            vm.mainHandler.post(() -> {
                // Skips the update once the view model is closed, so a late result does not touch
                // a closed editor.
                if (vm.closed) return;
                vm.page = nextPage;
                vm.text = nextText;
                vm.originalText = nextText;
                vm.forcedDirty = dirty;
                vm.endingContext = ending;
                vm.lineEndingLabel = ending.labelFor(nextText);
                vm.busyFlag = false;
                // With preserveOffset, both ends of the selection go to the page end (a 500-char
                // page gives 500, 500); otherwise both are 0.
                vm.setPosition(preserveOffset ? nextText.length() : 0, preserveOffset ? nextText.length() : 0, 0);
                vm.notifyUpdate();
            });
        } catch (IOException | RuntimeException e) {
            vm.mainHandler.post(() -> {
                vm.busyFlag = false;
                vm.notifyUpdate();
            });
            // Called from the worker thread directly, unlike the field updates above.
            vm.postProblem(LargeTextEditorViewModel.Problem.OPEN, nextPage);
        }
    }
}
