/*
 * Opens or resumes a windowed text-editor session for a LargeTextEditorViewModel, then posts the
 * first page and the session state to the view model's main handler. It rejects paths that are not
 * plain text, makes a private draft directory, opens the store, picks a page and cursor, and
 * gathers the store's flags. Any IOException or RuntimeException along the way ends the run with a
 * single Problem.OPEN report and no state post.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.ui.edit.CodeLanguage;
import net.telrario.officereader.ui.text.WindowedTextEditorStore;
import net.telrario.officereader.viewmodels.LargeTextEditorViewModel;

public final class OpenTextEditorTask implements Runnable {
    public final LargeTextEditorViewModel viewModel;
    public final String sourcePath;
    public final String resumeToken;
    public final String fallbackPath;
    /**
     * Used only when resuming, since a fresh open works out the cursor from offset instead.
     */
    public final int cursorIndex;
    public final int selectionLength;
    public final long offset;
    public final int pageIndex;
    public final int scrollLine;

    public OpenTextEditorTask(LargeTextEditorViewModel viewModel, String sourcePath, String resumeToken, String fallbackPath, int pageIndex, long offset, int cursorIndex, int scrollLine, int selectionLength) {
        this.viewModel = viewModel;
        this.sourcePath = sourcePath;
        this.resumeToken = resumeToken;
        this.fallbackPath = fallbackPath;
        this.pageIndex = pageIndex;
        this.offset = offset;
        this.cursorIndex = cursorIndex;
        this.scrollLine = scrollLine;
        this.selectionLength = selectionLength;
    }

    @Override
    public final void run() {
        LargeTextEditorViewModel viewModel = this.viewModel;
        String sourcePath = this.sourcePath;
        String fallbackPath = this.fallbackPath;
        int pageIndex = this.pageIndex;
        int scrollLine = this.scrollLine;
        int selectionLength = this.selectionLength;
        try {
            if(!CodeLanguage.isPlainTextPath(sourcePath)) {
                throw new IOException("Unsupported text source");
            }
            File draftDirectory = new File(viewModel.context.getNoBackupFilesDir(), "large-text-editor");
            // The second isDirectory check covers mkdirs returning false because the directory
            // appeared in the meantime, so only a directory that is still missing throws.
            if(!draftDirectory.isDirectory() && !draftDirectory.mkdirs() && !draftDirectory.isDirectory()) {
                throw new IOException("Private draft directory unavailable");
            }
            // A non-null resumeToken selects WindowedTextEditorStore.resume and also changes how
            // the page and cursor are chosen below.
            boolean resuming = this.resumeToken != null;
            try {
                // The store is assigned to the view model before the later steps run, so if one of
                // them fails, the view model keeps this store even though only a problem is
                // posted.
                viewModel.store = resuming ? WindowedTextEditorStore.resume(viewModel.file, draftDirectory, this.resumeToken) : WindowedTextEditorStore.open(viewModel.file, draftDirectory, fallbackPath);
                int pageCount = viewModel.store.pageCount();
                try {
                    // Resuming clamps pageIndex into 0..pageCount-1: with 5 pages, 9 becomes 4 and
                    // -2 becomes 0, and with 0 pages the upper bound is -1 and the max gives 0. A
                    // fresh open maps the offset, floored at 0, to its page.
                    int page = resuming ? Math.max(0, Math.min(pageIndex, pageCount - 1)) : viewModel.store.pageAtOffset(Math.max(0L, this.offset));
                    String pageText = viewModel.store.readPage(page);
                    String encoding = viewModel.store.encodingLabel();
                    WindowedTextEditorStore.EndingContext endingContext = viewModel.store.endingContext(page);
                    // On a fresh open the cursor is the offset inside the page, clamped to the
                    // page text. For example, offset 10500 on a page starting at 10000 with 4000
                    // chars gives 500, and an offset before the page start gives 0.
                    int cursor = resuming ? this.cursorIndex : ((int)Math.max(0L, Math.min(((long)pageText.length()), this.offset - viewModel.store.pageStartOffset(page))));
                    try {
                        boolean dirty = viewModel.store.isDirty();
                        boolean hasSavedOriginal = viewModel.store.hasSavedOriginal();
                        boolean hasSavedCopy = viewModel.store.hasSavedCopy();
                        boolean currentWasCopied = viewModel.store.currentWasCopied();
                        // The second argument is true only when resuming a dirty session.
                        boolean cached = CacheStateCalculator.calculate(ContentPathFinder.isCachedFile(viewModel.context, sourcePath), resuming && dirty, viewModel.file);
                        String sessionName = viewModel.store.sessionDirectory().getName();
                        viewModel.mainHandler.post(new PublishEditorStateTask(viewModel, pageCount, page, pageText, encoding, endingContext, cursor, resuming, scrollLine, selectionLength, sessionName, dirty, cached, hasSavedOriginal, hasSavedCopy, currentWasCopied));
                        return;
                    }
                    catch(RuntimeException ignored) {
                        // Every failure path posts the same Problem.OPEN with -1, whichever stage
                        // threw.
                        viewModel.postProblem(LargeTextEditorViewModel.Problem.OPEN, -1);
                        return;
                    }
                }
                catch(IOException | RuntimeException ignored) {
                    viewModel.postProblem(LargeTextEditorViewModel.Problem.OPEN, -1);
                    return;
                }
            }
            catch(IOException | RuntimeException ignored) {
                viewModel.postProblem(LargeTextEditorViewModel.Problem.OPEN, -1);
                return;
            }
        }
        catch(IOException | RuntimeException ignored) {
            viewModel.postProblem(LargeTextEditorViewModel.Problem.OPEN, -1);
        }
    }
}
