/*
 * Applies a loaded page of a large text file, with its editing state, to the view model in one
 * step. run returns at once if the view model is closed. Otherwise it copies every captured value
 * into the view model and sets both text and originalText to the page text. It then marks the
 * model opened and not busy and restores cursor, selection and scroll. The notification comes
 * last, once the whole state is in place.
 */
package unnamed;

import net.telrario.officereader.ui.text.WindowedTextEditorStore;
import net.telrario.officereader.viewmodels.LargeTextEditorViewModel;

/** Hands a freshly opened (or resumed) large-text page to its view model on the main thread. */
public final class PublishEditorStateTask implements Runnable {
    public final LargeTextEditorViewModel viewModel;
    public final int pageCount, page, cursor, scrollLine, selectionLength;
    public final String pageText, encoding, sessionName;
    public final WindowedTextEditorStore.EndingContext endingContext;
    public final boolean resuming, dirty, cached, hasSavedOriginal, hasSavedCopy, currentWasCopied;

    public PublishEditorStateTask(LargeTextEditorViewModel viewModel, int pageCount, int page, String pageText,
                                  String encoding, WindowedTextEditorStore.EndingContext endingContext, int cursor,
                                  boolean resuming, int scrollLine, int selectionLength, String sessionName,
                                  boolean dirty, boolean cached, boolean hasSavedOriginal, boolean hasSavedCopy,
                                  boolean currentWasCopied) {
        this.viewModel = viewModel;
        this.pageCount = pageCount;
        this.page = page;
        this.pageText = pageText;
        this.encoding = encoding;
        this.endingContext = endingContext;
        this.cursor = cursor;
        this.resuming = resuming;
        this.scrollLine = scrollLine;
        this.selectionLength = selectionLength;
        this.sessionName = sessionName;
        this.dirty = dirty;
        this.cached = cached;
        this.hasSavedOriginal = hasSavedOriginal;
        this.hasSavedCopy = hasSavedCopy;
        this.currentWasCopied = currentWasCopied;
    }

    @Override
    public void run() {
        LargeTextEditorViewModel vm = viewModel;
        // A view model closed before this task ran is left untouched, so a late load cannot
        // overwrite it.
        if (vm.closed) {
            return;
        }
        vm.pageCount = pageCount;
        vm.page = page;
        vm.text = pageText;
        vm.originalText = pageText;
        vm.encodingLabel = encoding;
        vm.endingContext = endingContext;
        // The line ending label is derived from the page text just set, through the captured
        // ending context.
        vm.lineEndingLabel = endingContext.labelFor(pageText);
        vm.session = sessionName;
        vm.forcedDirty = dirty;
        vm.copyOnlyFlag = cached;
        vm.originalSavedFlag = hasSavedOriginal;
        vm.copySavedFlag = hasSavedCopy;
        vm.lastSaveCopyFlag = currentWasCopied;
        vm.opened = true;
        vm.busyFlag = false;
        vm.setPosition(cursor, cursor + Math.max(0, selectionLength), resuming ? scrollLine : 0);
        // Called after every field is assigned, so anything it notifies reads the complete new
        // state.
        vm.notifyUpdate();
    }
}
