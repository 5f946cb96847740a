/*
 * Serves two callbacks, and each reads the four fields as different types. onComplete finishes a
 * file selection action: it clears the controller's running flags, updates the selection when it
 * is still current, informs the delegate's removal listener and shows a toast or a result dialog.
 * run computes highlight rectangles for text ranges on one PDF page through PdfiumCore, merges
 * them by line and stores them on each range, stopping whenever the progress listener's
 * getAsBoolean returns true.
 */
package unnamed;

import android.content.Context;
import android.graphics.RectF;

import com.github.barteksc.pdfviewer.PDFView;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.SizeF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.selection.FileSelectionActions;
import net.telrario.officereader.ui.selection.FileSelectionController;
import net.telrario.officereader.ui.selection.FileSelectionDelegate;
import net.telrario.officereader.ui.selection.SelectedFile;

public final class SelectionCompletionHandler implements FileSelectionActions.Callback, PdfiumCore.TextPageOperation {

    /**
     * A FileSelectionController for onComplete, a PdfPageLayout for run; likewise selectionVersion
     * is the version or the page index, delegate the FileSelectionDelegate or the CharRange list,
     * action the Action or the progress listener.
     */
    public final Object controller;
    public final int selectionVersion;
    public final Object delegate;
    public final Object action;

    public SelectionCompletionHandler(final Object controller,
            final int selectionVersion, final Object delegate, final Object action) {
        super();
        this.controller = controller;
        this.selectionVersion = selectionVersion;
        this.delegate = delegate;
        this.action = action;
    }

    @Override
    public final void onComplete(final FileSelectionActions.Result result) {
        final FileSelectionController selectionController = (FileSelectionController) this.controller;
        final FileSelectionDelegate file_selection_actions_callback = (FileSelectionDelegate) this.delegate;
        final FileSelectionActions.Action action = (FileSelectionActions.Action) this.action;
        final Context context = selectionController.context;
        // Both flags are cleared before the isActive check, so a finished action never leaves them
        // set, even on an inactive controller.
        selectionController.actionRunning = false;
        selectionController.actionPending = false;
        if (!selectionController.isActive()) {
            return;
        }
        // The selection is changed only if its version and delegate still match the ones captured
        // at start, so a late result cannot remove files from a newer selection.
        if (this.selectionVersion == selectionController.selectionVersion
                && selectionController.delegate == file_selection_actions_callback) {
            final Iterator<SelectedFile> iterator = (Iterator<SelectedFile>) result.getSucceeded()
                    .iterator();
            while (iterator.hasNext()) {
                selectionController.selectedFiles.remove(iterator.next().getKey());
            }
            // With no failures the whole selection is cleared; otherwise the failed files stay
            // selected and the delegate is told of the change.
            if (result.getFailed().isEmpty()) {
                selectionController.clear();
            } else {
                selectionController.updateSelection();
                selectionController.delegate.notifySelectionChanged();
            }
        }
        // i is 1 for every action except DELETE; it picks the removal wording and the listener
        // call below, which run even when the check above failed.
        final int i = ((action != FileSelectionActions.Action.DELETE) ? 1 : 0);
        if (i != 0) {
            final List<SelectedFile> list2 = result.getSucceeded();
            // The listener gets the succeeded list only when it is not empty.
            if (file_selection_actions_callback.removedListener != null && !list2.isEmpty()) {
                file_selection_actions_callback.removedListener.accept(list2);
            }
        }
        final int titleRes = FileSelectionController.resultTitle(action);
        int messageRes;
        if (i != 0) {
            messageRes = R.string.file_selection_remove_result;
        } else {
            messageRes = R.string.file_selection_delete_result;
        }
        // A success shown as a toast returns at once, so no dialog follows.
        if (result.isSuccess()) {
            if (selectionController.prefersToast()) {
                int toastRes;
                if (i != 0) {
                    toastRes = R.string.file_selection_remove_success;
                } else {
                    toastRes = R.string.msg_delete_ok;
                }
                ToastUtils.show(context, toastRes);
                return;
            }
            // Failure count is passed as 0. Example: three files removed formats the message with
            // (3, 0).
            selectionController.showResult(titleRes, context.getString(messageRes,
                    new Object[] { result.getSucceededCount(), 0 }));
        } else {
            int hintRes;
            if (i != 0) {
                hintRes = R.string.file_selection_remove_hint;
            } else {
            	hintRes = R.string.file_selection_delete_failure;
            }
            // Counts and hint are joined by a blank line. Example: two succeeded and one failed
            // format the message with (2, 1).
            selectionController.showResult(titleRes, context.getString(messageRes, new Object[] { result.getSucceededCount(), result.getFailedCount() }) + "\n\n" + context.getString(hintRes));
        }
    }

    @Override
    public final Object run(final long pagePtr, final long textPagePtr) {
        final PdfFile layout = (PdfFile) this.controller;
        final int pageIndex = this.selectionVersion;
        final ArrayList list = (ArrayList) this.delegate;
        final ConversionProgressListener conversionProgressListener = (ConversionProgressListener) this.action;
        final SizeF pageSize = layout.getPageSize(pageIndex);
        final PdfiumCore pdfiumCore = layout.pdfiumCore;
        for (final Object item : list) {
            final CharRange allCharRange = (CharRange) item;
            if (conversionProgressListener.getAsBoolean()) {
                break;
            }
            // Null ranges, ranges that already have rects, a negative start or a count of zero or
            // less are skipped, so a range is never computed twice.
            if (allCharRange == null || allCharRange.rects != null) {
                continue;
            }
            final int start = allCharRange.start;
            if (start < 0) {
                continue;
            }
            final int count = allCharRange.count;
            if (count <= 0) {
                continue;
            }
            final int nativeCountRects = pdfiumCore.nativeCountRects(textPagePtr, start, count);
            if (nativeCountRects > 0) {
                RectF[] rects = new RectF[nativeCountRects];
                int j = 0;
                while (j < nativeCountRects) {
                    // Cancelling here returns at once and leaves this range's rects null, so a
                    // later call computes it again.
                    if (conversionProgressListener.getAsBoolean()) {
                        return null;
                    }
                    final RectF elem = new RectF();
                    // Each rectangle is asked for by index j within a page-sized area with origin
                    // 0,0.
                    pdfiumCore.nativeGetRect(pagePtr, 0, 0, (int) pageSize.getWidth(), (int) pageSize.getHeight(), textPagePtr, elem, j);
                    rects[j] = elem;
                    ++j;
                }
                // A cancel after the loop also leaves rects unset.
                if (!conversionProgressListener.getAsBoolean()) {
                    final int viewConstant = PDFView.S0;
                    if (nativeCountRects != 0) {
                        // Merge rectangles that sit on the same text line.
                        final ArrayList<RectF> list2 = new ArrayList<RectF>();
                        for (int k = 0; k < nativeCountRects; ++k) {
                            final RectF rectF = rects[k];
                            if (rectF != null) {
                                final RectF rectF2 = new RectF(rectF);
                                // sort swaps edges so left is at most right and top is at most
                                // bottom; zero-width or zero-height results are dropped below.
                                rectF2.sort();
                                if (!(rectF2.width() <= 0.0f) && !(rectF2.height() <= 0.0f)) {
                                    RectF line = null;
                                    for (final RectF rectF3 : list2) {
                                        final float min = Math.min(rectF3.bottom, rectF2.bottom);
                                        final float max = Math.max(rectF3.top, rectF2.top);
                                        final float min2 = Math.min(rectF3.height(), rectF2.height());
                                        // Same line when the vertical overlap is at least 35% of
                                        // the smaller height, or the centers lie within 45% of it.
                                        // Example: heights 10 and 12 with tops 100 and 103 overlap
                                        // by 7, which is at least 3.5, so they merge.
                                        if (min - max >= min2 * 0.35f || Math.abs(rectF3.centerY() - rectF2.centerY()) <= min2 * 0.45f) {
                                            line = rectF3;
                                            break;
                                        }
                                    }
                                    if (line == null) {
                                        list2.add(rectF2);
                                    } else {
                                        // Only the first matching line absorbs the rectangle, and
                                        // its grown bounds are used for later comparisons.
                                        line.union(rectF2);
                                    }
                                }
                            }
                        }
                        Collections.sort(list2, new RectComparator((byte) 17));
                        // The merged, sorted lines replace the raw rectangles; if every one was
                        // degenerate the array is empty.
                        rects = list2.toArray(new RectF[0]);
                    }
                    allCharRange.rects = rects;
                }
            }
            else {
                // An empty array marks the range as done, so it is skipped on later calls.
                allCharRange.rects = new RectF[0];
            }
        }
        return null;
    }
}
