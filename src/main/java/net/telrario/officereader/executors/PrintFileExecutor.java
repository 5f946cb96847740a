/*
 * Prints PDFs and spreadsheet views, and converts spreadsheet views to PDF files. execute picks a
 * route by extension and view: PDFs go through printPdfFile, which checks the file with
 * PdfRenderer before giving a PrintPDFDocumentAdapter to the system PrintManager, and a set view
 * starts a PrintSpreadsheetTask. Both routes first need a usable print Activity and a successful
 * PrintUtils.tryStartPrint. convertSpreadsheetToPdf starts the same task type with a target folder
 * and a callback. cancelOfficePrintAndRunWhenFinished finds a view's task holder in
 * PrintTaskRegistry under its LOCK.
 */
package net.telrario.officereader.executors;

import android.app.Activity;
import android.content.Context;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.function.Consumer;

import net.telrario.office.ss.control.ExcelView;
import net.telrario.officereader.R;
import net.telrario.officereader.ui.adapters.PrintPDFDocumentAdapter;
import net.telrario.officereader.utils.PrintUtils;

import unnamed.AsyncTaskRunner;
import unnamed.CancellableTask;
import unnamed.ErrorLogger;
import unnamed.FileExtensions;
import unnamed.PrintSpreadsheetTask;
import unnamed.PrintTaskHolder;
import unnamed.PrintTaskRegistry;
import unnamed.RunnableWrapper;
import unnamed.StringUtils2;
import unnamed.ToastHelper;

public class PrintFileExecutor extends AbsExecutor {

    /**
     * When this is set, execute treats a non-PDF path as a spreadsheet to print from this view.
     */
    public View view;
    public Context printContext;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static PrintFileExecutor newInstance(Context printContext, Context context, String filePath) {
        PrintFileExecutor executor = new PrintFileExecutor();
        executor.printContext = printContext;
        executor.context = context;
        executor.filePath = filePath;
        return executor;
    }

    public static PrintFileExecutor newInstance(Context printContext, Context context, String filePath, View view) {
        PrintFileExecutor executor = new PrintFileExecutor();
        executor.printContext = printContext;
        executor.context = context;
        executor.filePath = filePath;
        executor.view = view;
        return executor;
    }

    /**
     * Checks that the PDF can be rendered and hands it to the system print service. When
     * {@code deleteSourceOnFinish} is set, the document is printed on A4 without margins and the
     * file is deleted if no print job was started.
     */
    public static void printPdfFile(
        final Context context,
        final Activity activity,
        final Context toastContext,
        final String pdfFilePath,
        final boolean deleteSourceOnFinish,
        String title
    ) {
        PrintPDFDocumentAdapter renderAdapter = null;
        boolean sessionDispatched = false;

        try {
            if (!PrintUtils.isPrintContextUsable(activity)) {
                return;
            }
            File sourceFile = new File(pdfFilePath);
            // Without a title, the job is named from the file plus a random suffix in 0..999, for
            // example report.pdf_417.
            final String jobName = title != null
                    ? title
                    : sourceFile.getName() + '_' + new Random().nextInt(1000);

            // A security failure while opening or rendering the PDF is reported as a locked file.
            try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(sourceFile,
                    ParcelFileDescriptor.MODE_READ_ONLY);
                 PdfRenderer renderer = new PdfRenderer(fd)) {
                // The renderer is opened and closed before printing only as a check; a file with
                // no pages becomes an IOException and ends in the outer catch's generic print
                // error.
                if (renderer.getPageCount() <= 0) {
                    throw new IOException("PDF print source has no pages");
                }
            } catch (SecurityException e) {
                ToastHelper.show(toastContext, R.string.err_print_locked_file);
                return;
            }

            // The print service is taken from context when it is given, otherwise from the
            // activity.
            PrintManager printManager = (PrintManager) (context != null ? context : activity).getSystemService
                (Context.PRINT_SERVICE);
            if (printManager == null) {
                ToastHelper.show(toastContext, R.string.err_print_file);
                return;
            }

            renderAdapter = new PrintPDFDocumentAdapter(
                    activity, jobName, pdfFilePath, deleteSourceOnFinish);
            // With deleteSourceOnFinish the job is fixed to A4 with no margins; otherwise null
            // attributes leave paper and margins to the print dialog's defaults.
            final PrintJob printJob = printManager.print(
                    jobName,
                    renderAdapter,
                    deleteSourceOnFinish
                            ? new PrintAttributes.Builder()
                            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                            .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                            .build()
                            : null);

            // Only a non-null PrintJob counts as dispatched, and that makes the finally block skip
            // both cleanup steps.
            sessionDispatched = printJob != null;
            if (!sessionDispatched) {
                ToastHelper.show(toastContext, R.string.err_print_file);
            }

        } catch (IOException | RuntimeException e) {
            ToastHelper.show(toastContext, R.string.err_print_file);
        } finally {
            // Early returns also pass through here, so for a temporary file a locked-PDF exit or a
            // missing PrintManager still deletes it; the adapter is finished only if it was
            // already created.
            if (!sessionDispatched && renderAdapter != null) {
                renderAdapter.onFinish();
            }
            // A temporary PDF is removed when no print job took it over.
            if (deleteSourceOnFinish && !sessionDispatched) {
                new File(pdfFilePath).delete();
            }
        }
    }

    /**
     * Prints a temporary PDF; the file is deleted when no print job can be started.
     */
    public static void printTemporaryPdf(
            final Context context,
            final Activity activity,
            final Context toastContext,
            final String pdfFilePath,
            String title
    ) {
        printPdfFile(context, activity, toastContext, pdfFilePath, true, title);
    }

    @Override
    public void execute() {
        if (StringUtils2.isBlank(filePath)) {
            return;
        }

        String filePath = this.filePath;
        boolean isPdf = FileExtensions.hasExtensionIn(filePath, FileExtensions.pdfFormats);
        boolean isSpreadsheet = view != null;

        // A non-PDF path with no view ends here without any message.
        if (isPdf || isSpreadsheet) {
            final Context printContext = this.printContext;
            Activity printActivity = PrintUtils.getUsablePrintActivity(printContext, context);
            if (printActivity == null) {
                return;
            }

            if (!PrintUtils.tryStartPrint(printActivity)) {
                return;
            }

            // The extension is checked again, so a PDF path takes this branch even when a view is
            // also set.
            if (FileExtensions.hasExtensionIn(filePath, FileExtensions.pdfFormats)) {
                printPdfFile(
                        printContext,
                        printActivity,
                        context,
                        filePath,
                        false,
                        null
                );
            } else {
                PrintSpreadsheetTask task = new PrintSpreadsheetTask(printContext, printActivity,
                        context, filePath, view, null, null);
                // Another print is already in progress.
                if (!task.tryBegin()) {
                    ToastHelper.showNotice(context, R.string.err_print_already_processing);
                    return;
                }
                try {
                    AsyncTaskRunner.execute(task, null);
                } catch (RuntimeException e) {
                    // If scheduling fails, the task is cancelled, its dialog closed, the cancelled
                    // flag set and markFailed called, and only then come the toast and the log
                    // entry.
                    task.cancel(true);
                    if (task.dialog != null) {
                        task.dialog.finish();
                    }
                    task.cancelled = true;
                    task.markFailed();
                    ToastHelper.show(context, R.string.err_print_file);
                    ErrorLogger.log(e);
                }
            }
        }
    }

    public static String sanitizeFileName(int maxBytes, String title, String fallback) {
        String safeTitle = title != null ? title : "";

        // Reserved file-name characters (\ / : * ? " < > |) and control characters become '_',
        // then trailing dots and spaces are stripped; "Q3: plan?. " becomes "Q3_ plan_. ", trims
        // to "Q3_ plan_." and ends as "Q3_ plan_".
        safeTitle = safeTitle.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
        safeTitle = safeTitle.replaceAll("[. ]+$", "");

        // A title that is null or reduces to nothing returns the fallback as given, without the
        // byte limit being applied.
        if (safeTitle.isEmpty()) {
            return fallback;
        }

        // Drop trailing code points until the UTF-8 form fits into maxBytes.
        while (safeTitle.getBytes(StandardCharsets.UTF_8).length > maxBytes) {
            // Stepping back one code point keeps surrogate pairs whole; with maxBytes 4, "日本" (6
            // bytes in UTF-8) loses "本" and returns "日" (3 bytes).
            int next = safeTitle.offsetByCodePoints(safeTitle.length(), -1);
            safeTitle = safeTitle.substring(0, next);
        }
        return safeTitle;
    }

    /**
     * The extension after the last dot is dropped, but a leading dot is kept:
     * "/docs/Budget.final.xlsx" with sheet "Q1/Q2" gives "Budget.final - Q1_Q2.pdf", and ".hidden"
     * keeps its whole name. The two parts are capped at 128 and 80 UTF-8 bytes, so the full name
     * is at most 215 bytes.
     */
    public static String spreadsheetPdfFileName(String workbookPath, String sheetName) {
        String source = new File(workbookPath).getName();
        int dot = source.lastIndexOf('.');
        String base = dot > 0 ? source.substring(0, dot) : source;
        return sanitizeFileName(128, base, "Workbook")
                + " - " + sanitizeFileName(80, sheetName, "Sheet") + ".pdf";
    }

    /**
     * Starts a background task that writes the given spreadsheet view as a PDF into the folder
     * {@code targetFile}, named after the workbook; the callback gets the written file.
     *
     * @return {@code false} when nothing was started; the callback is not invoked in that case.
     */
    public static boolean convertSpreadsheetToPdf(
            Context printContext,
            Context context,
            String workbookPath,
            ExcelView excelView,
            File targetFile,
            Consumer<File> resultCallback
    ) {
        if (StringUtils2.isBlank(workbookPath)
                || excelView == null
                || targetFile == null
                || resultCallback == null) {
            return false;
        }
        Activity printActivity = PrintUtils.getUsablePrintActivity(printContext, context);
        if (printActivity == null) {
            return false;
        }
        PrintSpreadsheetTask task = new PrintSpreadsheetTask(printContext, printActivity,
                context, workbookPath, excelView, targetFile, resultCallback);
        if (!task.tryBegin()) {
            return false;
        }
        try {
            AsyncTaskRunner.execute(task, null);
        } catch (RuntimeException e) {
            task.cancel(true);
            if (task.dialog != null) {
                task.dialog.finish();
            }
            task.cancelled = true;
            task.markFailed();
            // The toast uses the task's own context and shows the conversion message when the task
            // has an output file set.
            ToastHelper.show(task.context, task.outputFile != null
                    ? R.string.msg_convert_file_err : R.string.err_print_file);
            ErrorLogger.log(e);
            return false;
        }
        // true is returned only when the task was scheduled.
        return true;
    }

    /**
     * Cancels the print task registered for the view and queues the runnable on it.
     *
     * @return {@code false} when no task is registered for the view.
     */
    public static boolean cancelOfficePrintAndRunWhenFinished(View excelView, Runnable onAllStopped) {
        // The callback is added to the holder's list while LOCK is held, so it is registered
        // before cancel runs; cancel itself is called after the lock is released.
        RunnableWrapper callback = new RunnableWrapper(onAllStopped, (byte) 6);
        Object lock = PrintTaskRegistry.LOCK;
        // A null view returns false without touching the registry.
        if (excelView != null) {
            CancellableTask task;
            synchronized (lock) {
                PrintTaskHolder holder = PrintTaskRegistry.tasksByView.get(excelView);
                if (holder == null) {
                    return false;
                }
                holder.finishCallbacks.add(callback);
                task = holder.task;
            }
            task.cancel(true);
            return true;
        }
        return false;
    }
}
