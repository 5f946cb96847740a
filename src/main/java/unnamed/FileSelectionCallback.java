/*
 * Serves as two unrelated callbacks, and its four constructor values mean different things in
 * each. In onComplete they hold a controller, a selection generation number, and the delegate and
 * action captured when a file action began. The selection is updated only if neither the
 * generation nor the delegate has changed, and the outcome is then reported. In run they hold a
 * PDF holder, a page index, a list of PageRectCache entries and a cancel signal. Each entry's
 * missing rects are filled, merged into one box per text line and sorted.
 */
package unnamed;

import android.content.Context;
import android.graphics.RectF;

import com.github.barteksc.pdfviewer.PDFView;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.SizeF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.selection.FileSelectionActions;
import net.telrario.officereader.ui.selection.FileSelectionController;
import net.telrario.officereader.ui.selection.FileSelectionDelegate;
import net.telrario.officereader.ui.selection.SelectedFile;

/**
 * Shared callback for file selection action results and for loading text rects of a PDF page.
 * What the constructor arguments hold depends on which interface method is used.
 */
public final class FileSelectionCallback
        implements FileSelectionActions.Callback,
        PdfiumCore.TextPageOperation {

    /**
     * Holds the page index for run, but in onComplete it holds the selection generation captured
     * when the action started.
     */
    public final int pageIndex;
    /**
     * This is the controller in onComplete and the PdfDocumentHolder in run. Likewise, items and
     * extra are the delegate and action in one, and the cache list and cancel signal in the other.
     */
    public final Object target;
    public final Object items;
    public final Object extra;

    public FileSelectionCallback(Object target, int pageIndex,
                             Object items, Object extra) {
        this.target = target;
        this.pageIndex = pageIndex;
        this.items = items;
        this.extra = extra;
    }

    // ── FileSelectionActions.Callback ─────────────────────────────────────────

    @Override
    public final void onComplete(FileSelectionActions.Result result) {
        FileSelectionController controller =
                (FileSelectionController) this.target;
        FileSelectionDelegate delegateAtStart =
                (FileSelectionDelegate) this.items;
        FileSelectionActions.Action actionAtStart =
                (FileSelectionActions.Action) this.extra;
        Context appContext =
                controller.activity;

        // These flags are cleared before the usability check, so the controller is not left busy
        // even when the method returns early.
        controller.retainActions = false;
        controller.busy = false;

        if (!controller.isUsable()) return;

        // If either the generation or the delegate differs, the selection is left untouched, while
        // the listener and messages below still run.
        boolean selectionChanged =
                (controller.selectionGeneration
                        != this.pageIndex)
                || (controller.activeDelegate
                != delegateAtStart);

        if (!selectionChanged) {
            // Drops each succeeded file by key, so failed files stay selected.
            for (SelectedFile file
                    : result.getSucceeded()) {
                controller.selectedByKey
                        .remove(file.getKey());
            }
            // With no failures the whole selection is cleared. Otherwise the UI is refreshed and
            // the delegate notified, so the remaining failed files show as still selected.
            if (result.getFailed()
                    .isEmpty()) {
                controller.clear();
            } else {
                controller.refreshUi();
                controller.activeDelegate
                        .notifySelectionChanged();
            }
        }

        // Every action other than DELETE takes this path, which drives the listener call and the
        // choice of strings below.
        boolean isRemove =
                actionAtStart
                        != FileSelectionActions
                        .Action.DELETE;

        if (isRemove) {
            List<SelectedFile> removed =
                    result.getSucceeded();
            // The listener gets the succeeded list only when it is set and at least one file
            // succeeded. It uses the delegate from the start, even if the selection has since
            // changed.
            if (delegateAtStart
                    .listItemsRemovedListener != null
                    && !removed.isEmpty()) {
                delegateAtStart
                        .listItemsRemovedListener
                        .accept(removed);
            }
        }

        int labelRes =
                FileSelectionController
                        .labelForAction(
                                actionAtStart);
        // Both result strings take the succeeded and failed counts, for example 3 and 0 on full
        // success.
        int resultFmt = isRemove
                ? R.string
                .file_selection_remove_result
                : R.string
                .file_selection_delete_result;

        if (result.isSuccess()) {
            // On full success, a started and usable controller gets a short toast. Otherwise the
            // counted result goes to showOrDeferMessage with the action's label.
            if (controller.isStartedAndUsable()) {
                ToastHelper.show(
                        appContext, isRemove ? R.string.file_selection_remove_success : R.string.msg_delete_ok);
            } else {
                controller.showOrDeferMessage(
                        labelRes,
                        appContext.getString(
                                resultFmt,
                                result
                                        .getSucceededCount(),
                                0));
            }
        } else {
            // On failure the message is, for example, the counts 2 and 1, a blank line, then the
            // remove hint or the delete failure text.
            String message =
                    appContext.getString(
                            resultFmt,
                            result
                                    .getSucceededCount(),
                            result.getFailedCount())
                            + "\n\n"
                            + appContext.getString(
                            isRemove
                                    ? R.string
                                    .file_selection_remove_hint
                                    : R.string
                                    .file_selection_delete_failure);
            controller.showOrDeferMessage(labelRes, message);
        }
    }

    // ── PdfiumCore.TextPageOperation ──────────────────────────────────────────

    @Override
    public final Object run(long documentId,
                            long textPageId) {
        PdfDocumentHolder pdfFile = (PdfDocumentHolder) this.target;
        int pageIndex = this.pageIndex;
        ArrayList<PageRectCache> cacheList =
                (ArrayList<PageRectCache>) this.items;
        CancelSignal3 cancelSignal =
                (CancelSignal3) this.extra;

        // The page size is read once and reused for every rect of every entry.
        SizeF pageSize =
                pdfFile.getPageSize(pageIndex);
        PdfiumCore pdfiumCore = pdfFile.pdfiumCore;

        for (PageRectCache pageRectCache
                : cacheList) {
            // Cancelling between entries stops the scan. The remaining entries keep null rects and
            // can be filled by a later run, since only null entries are processed.
            if (cancelSignal.getAsBoolean()) break;

            // Null entries and entries that already have rects, including empty arrays, are
            // skipped.
            if (pageRectCache != null
                    && pageRectCache.rects == null) {
                int textPageIndex =
                        pageRectCache.pageIndex;
                // Entries with a negative pageIndex or no characters are left with null rects.
                if (textPageIndex >= 0) {
                    int charCount =
                            pageRectCache.charCount;
                    if (charCount > 0) {
                        // Asks Pdfium for the rect count, given the entry's pageIndex and
                        // charCount on this text page.
                        int rectCount =
                                pdfiumCore
                                        .nativeCountRects(
                                                textPageId,
                                                textPageIndex,
                                                charCount);
                        if (rectCount > 0) {
                            RectF[] rectF =
                                    new RectF[rectCount];

                            for (int index = 0;
                                 index < rectCount;
                                 index++) {
                                if (cancelSignal
                                        .getAsBoolean()) {
                                    // Cancelling mid-entry returns at once without storing the
                                    // partial array, so the entry stays null.
                                    return null;
                                }

                                RectF rect =
                                        new RectF();
                                // Fills rect number index of the text page, mapped to a 0,0 origin
                                // and the page width and height truncated to int.
                                pdfiumCore
                                        .nativeGetRect(
                                                documentId,
                                                0,
                                                0,
                                                (int) pageSize
                                                        .getWidth(),
                                                (int) pageSize
                                                        .getHeight(),
                                                textPageId,
                                                rect,
                                                index);
                                rectF[index] = rect;
                            }

                            // Rects collected just before a cancel are dropped as well.
                            if (!cancelSignal
                                    .getAsBoolean()) {
                                // The value is unused; the read initialises PDFView.
                                int unusedInit = PDFView.S0;
                                if (rectCount != 0) {
                                    // Merge rects on the same text line (enough vertical
                                    // overlap or close centres), then sort them.
                                    ArrayList<RectF> merged =
                                            new ArrayList<>();
                                    for (int index = 0;
                                         index < rectCount;
                                         index++) {
                                        RectF source = rectF[index];
                                        if (source != null) {
                                            RectF rect = new RectF(source);
                                            // sort swaps reversed edges so width and height are
                                            // non-negative. Boxes with no area are then discarded.
                                            rect.sort();
                                            if (!(rect.width() <= 0.0F)
                                                    && !(rect.height() <= 0.0F)) {
                                                RectF line = null;
                                                // Each box joins the first matching line in
                                                // insertion order, and a union can widen that line
                                                // for later boxes.
                                                for (RectF candidate : merged) {
                                                    float overlap =
                                                            Math.min(candidate.bottom, rect.bottom)
                                                                    - Math.max(candidate.top, rect.top);
                                                    float minHeight =
                                                            Math.min(candidate.height(), rect.height());
                                                    float centerDistance =
                                                            Math.abs(candidate.centerY() - rect.centerY());
                                                    // Two boxes are on one line when their vertical
                                                    // overlap is at least 35% of the shorter height, or
                                                    // their centres are within 45% of it. For example,
                                                    // take a line from 10 to 20. A box from 12 to 22
                                                    // overlaps it by 8, above 3.5, so the line grows to
                                                    // 10..22. A box from 17 to 27 overlaps by 3 with
                                                    // centres 7 apart, reaching neither 3.5 nor 4.5, so
                                                    // it starts a new line.
                                                    if (overlap >= 0.35F * minHeight
                                                            || centerDistance <= minHeight * 0.45F) {
                                                        line = candidate;
                                                        break;
                                                    }
                                                }
                                                if (line == null) {
                                                    merged.add(rect);
                                                } else {
                                                    line.union(rect);
                                                }
                                            }
                                        }
                                    }
                                    // The merged array replaces the raw one and can be shorter
                                    // than rectCount.
                                    Collections.sort(merged,
                                            new SelectableComparator((byte) 17));
                                    rectF = merged.toArray(new RectF[0]);
                                }
                                pageRectCache
                                        .rects = rectF;
                            }
                        } else {
                            // A page with no rects stores an empty array, so the entry is not
                            // queried again.
                            pageRectCache.rects =
                                    new RectF[0];
                        }
                    }
                }
            }
        }

        return null;
    }
}
