/*
 * Prints the spreadsheet view's current sheet, or converts it to a PDF file: the used cell range is
 * drawn page by page (A4, in tiles across and down) on the main thread into a PDF document, which
 * is written in the background. One task per view at a time (PrintTaskRegistry).
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfDocument;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import net.telrario.office.pg.control.Presentation;
import net.telrario.office.ss.control.ExcelView;
import net.telrario.office.ss.model.baseModel.Cell;
import net.telrario.office.ss.model.baseModel.Row;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.ss.view.SheetView;
import net.telrario.office.wp.control.Word;
import net.telrario.officereader.R;
import net.telrario.officereader.converters.ConversionProgressDialog;
import net.telrario.officereader.executors.PrintFileExecutor;

/**
 * Calls go in order: tryBegin on the caller, onPreExecute saves the view state, doInBackground
 * builds the PDF, then onPostExecute or onCancelled calls release.
 */
public final class PrintSpreadsheetTask extends CancellableTask<Object, Void, File> {
    /**
     * A4 in PDF points: 595 by 842.
     */
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    /**
     * A sheet needing more than 500 tiles fails instead of writing a partial PDF.
     */
    private static final int MAX_PAGES = 500;

    public final Context printContext;
    public final Activity printActivity;
    public final Context context;
    public final String filePath;
    public final View view;
    public final File outputFile;
    public final Consumer<File> resultCallback;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ConversionProgressDialog dialog;
    /**
     * Set by the dialog's cancel action and read on other threads, hence volatile.
     */
    public volatile boolean cancelled;
    public boolean failed;
    public SheetView sheetView;
    /**
     * Saved in onPreExecute and restored by release once the tiles have moved the view.
     */
    public float savedScrollX, savedScrollY, savedZoom;
    public String sheetName;

    public PrintSpreadsheetTask(Context printContext, Activity printActivity, Context context, String filePath,
                                View view, File outputFile, Consumer<File> resultCallback) {
        this.printContext = printContext;
        this.printActivity = printActivity;
        this.context = context;
        this.filePath = filePath;
        this.view = view;
        this.outputFile = outputFile;
        this.resultCallback = resultCallback;
    }

    /** Registers this task for its view and shows the progress dialog; false while another one runs. */
    public boolean tryBegin() {
        // The check and the put share one lock, so two tasks cannot both register for the same
        // view.
        synchronized (PrintTaskRegistry.LOCK) {
            if (PrintTaskRegistry.tasksByView.containsKey(view)) {
                return false;
            }
            PrintTaskRegistry.tasksByView.put(view, new PrintTaskHolder(this));
        }
        // The flag is set before cancel(true), so a result that still arrives is treated as a
        // failure in onPostExecute.
        Runnable onCancel = () -> {
            cancelled = true;
            cancel(true);
        };
        // A conversion shows a progress dialog; a print shows a loading dialog with the print
        // label and the spreadsheet icon.
        dialog = outputFile != null
                ? ConversionProgressDialog.show(printActivity, filePath, onCancel)
                : ConversionProgressDialog.showLoading(printActivity, filePath, R.string.lbl_print, R.drawable.ic_excel_24dp, onCancel);
        return true;
    }

    /**
     * Marks the task failed and runs release, which frees the view's registry entry, closes the
     * dialog and runs the waiting callbacks.
     */
    public void markFailed() {
        failed = true;
        release();
    }

    @Override
    protected void onPreExecute() {
        // sheetView stays null for a view that is not an ExcelView, or one without a spreadsheet;
        // Word and Presentation views are then paged whole.
        sheetView = !(view instanceof ExcelView) || ((ExcelView) view).getSpreadsheet() == null ? null
                : ((ExcelView) view).getSpreadsheet().getSheetView();
        if (sheetView != null) {
            savedScrollX = sheetView.getScrollX();
            savedScrollY = sheetView.getScrollY();
            savedZoom = sheetView.getZoom();
            sheetName = sheetView.getCurrentSheet().getSheetName();
            // release checks this session flag before it restores the saved zoom and scroll.
            sheetView.setPrintSessionActive(true);
        }
    }

    @Override
    protected File doInBackground(Object... params) {
        SheetView sv = sheetView;
        // Other view types yield null, which onPostExecute reports as an error.
        if (sv == null && !(view instanceof Word) && !(view instanceof Presentation)) {
            return null;
        }
        File target = outputFile;
        PdfDocument document = new PdfDocument();
        try {
            if (target == null) {
                // A print writes to a new temp file in the cache, deleted on failure or cancel; a
                // file in a conversion folder is never deleted here.
                target = File.createTempFile("sheet-print", ".pdf", context.getCacheDir());
            } else {
                // A conversion names the folder; the PDF takes the workbook's name.
                target.mkdirs();
                target = new File(target, com.ralderen.utils.FileUtil.getBaseName(new File(filePath).getName()) + ".pdf");
            }
            // Word pages and slides are printed one image each; a sheet is tiled below.
            int pages = sv == null ? drawPages(document) : 0;
            // usedSize reads the sheet model on the main thread; for non-sheet views a size of 0
            // by 0 skips both tile loops.
            float[] size = sv == null ? new float[2] : onMainThread(() -> usedSize(sv));
            // Tiles step by the page size minus the header size: with a 40-point row header stepX
            // is 555, so a sheet 1200 wide gives tiles at x 0, 555 and 1110, three columns of
            // pages.
            float stepX = sv == null ? 1 : PAGE_WIDTH - sv.getRowHeaderWidth();
            float stepY = sv == null ? 1 : PAGE_HEIGHT - sv.getColumnHeaderHeight();
            for (float y = 0; y < size[1] && !isCancelled(); y += stepY) {
                for (float x = 0; x < size[0] && !isCancelled(); x += stepX) {
                    // pages carries on from the Word or slide count and starts at 0 for sheets;
                    // the 501st tile aborts, and a print's temp file is removed.
                    if (++pages > MAX_PAGES) {
                        if (outputFile == null) {
                            target.delete();
                        }
                        return null;
                    }
                    final float left = x, top = y;
                    final int number = pages;
                    // Each tile is drawn on the main thread while this thread waits, so pages
                    // finish in order; zoom is forced to 1 so sheet pixels match the step sizes.
                    onMainThread(() -> {
                        PdfDocument.Page page = document.startPage(
                                new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, number).create());
                        sv.setZoom(1f);
                        sv.scrollTo(left, top);
                        sv.draw(page.getCanvas(), PAGE_WIDTH, PAGE_HEIGHT);
                        document.finishPage(page);
                        return null;
                    });
                }
            }
            // A cancel during tiling discards the document; a print's temp file is removed.
            if (isCancelled()) {
                if (outputFile == null) {
                    target.delete();
                }
                return null;
            }
            try (OutputStream out = new FileOutputStream(target)) {
                document.writeTo(out);
            }
            return target;
        } catch (Exception e) {
            ErrorLogger.log(e);
            if (target != null && outputFile == null) {
                target.delete();
            }
            return null;
        } finally {
            // The document is closed on every path, the early returns included.
            document.close();
        }
    }

    /** Draws each page of a Word view, or each slide, as a page of its own size; returns the count. */
    private int drawPages(PdfDocument document) throws Exception {
        // The count is read on the main thread; pages and slides are numbered from 1.
        int count = onMainThread(() -> view instanceof Word ? ((Word) view).getPageCount() : ((Presentation) view).getRealSlideCount());
        for (int n = 1; n <= count && !isCancelled(); n++) {
            final int number = n;
            onMainThread(() -> {
                // Each page takes its bitmap's size, so page sizes may differ within one document.
                Bitmap image = view instanceof Word ? ((Word) view).pageToImage(number) : ((Presentation) view).slideToImage(number);
                PdfDocument.Page page = document.startPage(
                        new PdfDocument.PageInfo.Builder(image.getWidth(), image.getHeight(), number).create());
                page.getCanvas().drawBitmap(image, 0, 0, null);
                document.finishPage(page);
                return null;
            });
        }
        return count;
    }

    /** Width and height in sheet pixels of the rows and columns that hold cells. */
    private static float[] usedSize(SheetView sv) {
        Sheet sheet = sv.getCurrentSheet();
        int lastRow = sheet.getLastRowNum();
        int lastColumn = -1;
        // Every row up to the last is scanned for the highest column holding a cell; rows with no
        // Row object are skipped, and each cell collection is copied before it is iterated.
        for (int r = 0; r <= lastRow; r++) {
            Row row = sheet.getRow(r);
            if (row == null) continue;
            for (Cell cell : new ArrayList<>(row.cellCollection())) {
                lastColumn = Math.max(lastColumn, cell.getColNumber());
            }
        }
        float width = 0;
        for (int c = 0; c <= lastColumn; c++) {
            // Hidden columns add no width.
            if (!sheet.isColumnHidden(c)) width += sheet.getColumnPixelWidth(c);
        }
        // The height is the vertical position just past the last row, so it covers that row's full
        // height.
        float height = lastRow < 0 ? 0 : (float) sheet.getRowVerticalPosition(lastRow + 1);
        // Both sizes are at least 1, so an empty sheet still gives one page: lastRow -1 and
        // lastColumn -1 give a size of 1 by 1, and the loops run a single tile.
        return new float[]{Math.max(width, 1), Math.max(height, 1)};
    }

    /**
     * Posts the work to the main handler and blocks until it is done; an exception in the work
     * comes back wrapped by get. It must be called off the main thread, since get waits for the
     * main looper to run the task.
     */
    private <T> T onMainThread(java.util.concurrent.Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        mainHandler.post(task);
        return task.get();
    }

    @Override
    protected void onPostExecute(File result) {
        // release runs first, so the view is restored and the dialog closed before any toast or
        // callback.
        release();
        if (result == null || cancelled) {
            failed = true;
            // A conversion and a print each show their own error message.
            ToastHelper.show(context, outputFile != null ? R.string.msg_convert_file_err : R.string.err_print_file);
            return;
        }
        if (outputFile != null) {
            resultCallback.accept(result);
        } else {
            // A print hands the temp PDF path and the sheet name to printTemporaryPdf.
            PrintFileExecutor.printTemporaryPdf(printContext, printActivity, context, result.getPath(), sheetName);
        }
    }

    /**
     * After a cancel, a print's file is deleted while a conversion's file is kept.
     */
    @Override
    protected void onCancelled(File result) {
        cancelled = true;
        release();
        if (result != null && outputFile == null) {
            result.delete();
        }
    }

    /** Puts the view back, closes the dialog and runs the callbacks waiting for this task. */
    public void release() {
        SheetView sv = sheetView;
        // Restoring only while the session flag is set keeps a second release from touching the
        // view again.
        if (sv != null && sv.isPrintSessionActive()) {
            sv.setZoom(savedZoom);
            sv.scrollTo(savedScrollX, savedScrollY);
            sv.setPrintSessionActive(false);
            ((ExcelView) view).getSpreadsheet().postInvalidate();
        }
        if (dialog != null) {
            // The field is cleared before finish, so a second release does not finish the dialog
            // again.
            ConversionProgressDialog shown = dialog;
            dialog = null;
            shown.finish();
        }
        PrintTaskHolder holder;
        synchronized (PrintTaskRegistry.LOCK) {
            holder = PrintTaskRegistry.tasksByView.get(view);
            // Only the registered task removes its entry, so a release by some other task leaves
            // the running task's entry alone.
            if (holder == null || holder.task != this) {
                return;
            }
            PrintTaskRegistry.tasksByView.remove(view);
        }
        // Callbacks run after the entry is removed and the lock is released, so one of them can
        // register a new task for the same view.
        for (Runnable callback : holder.finishCallbacks) {
            callback.run();
        }
    }
}
