/*
 * Prints a document through the Android print framework: PDF files go straight to the print
 * manager, while Word and presentation views are first rendered page by page into a temporary PDF
 * on a background task. execute picks the route from the file type and whether a document view was
 * given. The conversion task shows a cancellable progress dialog while the screen orientation is
 * locked, writes the PDF into the external cache directory, and on success passes that path to the
 * same printFile routine. printFile first opens the PDF with PdfRenderer, so a password-protected
 * file gets a toast instead of a print job.
 */
package net.telrario.officereader.executors;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.print.PrintManager;
import android.view.View;

import com.ralderen.utils.StreamUtil;
import com.ralderen.utils.LogUtil;
import com.ralderen.utils.ObjectUtil;
import com.ralderen.utils.OrientationUtil;
import com.ralderen.utils.ToastUtil;
import net.telrario.advancedasynctask.AdvancedAsyncTask;
import net.telrario.advancedasynctask.TaskExecutor;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import net.telrario.office.pg.control.Presentation;
import net.telrario.office.wp.control.Word;
import net.telrario.officereader.R;
import net.telrario.officereader.ui.adapters.PDFPrintDocumentAdapter;
import net.telrario.officereader.utils.DialogUtil;
import net.telrario.officereader.utils.validators.FileTypeValidator;

public class PrintItemExecutor extends AbsExecutor {

    /**
     * Both routes end here: the file is opened once to detect a locked PDF, then a print job
     * starts. context supplies the print service and the adapter, while activityContext is used
     * only for the toast. The job name adds a random number below 1000 to the file name, so
     * report.pdf could become report.pdf_417. Any other exception is logged and nothing is
     * printed.
     */
    static void printFile(Context context, Context activityContext, String path) {

        try {

            File file = new File(path);
            String jobName = file.getName() + "_" + new Random().nextInt(1000);

            // opening a renderer fails with a SecurityException for password protected files
            try {
                // Try-with-resources closes the renderer and the descriptor at once. An
                // IOException here, such as from a corrupt file, reaches the outer catch and is
                // only logged, with no toast.
                try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                     PdfRenderer renderer = new PdfRenderer(descriptor)) {
                    // opened only to check that the file is readable
                }
            } catch (SecurityException e) {
                ToastUtil.show(activityContext, R.string.err_print_locked_file);
                return;
            }

            PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
            // Null print attributes leave the print dialog's defaults in place.
            printManager.print(jobName, new PDFPrintDocumentAdapter(context, jobName, path), null);

        } catch (Exception e) {
            LogUtil.error(e);
        }
    }

    /**
     * Set only through newInstance; documentView stays null with the three-argument factory.
     */
    private Context context;
    private Context activityContext;
    private String filePath;
    private View documentView;

    /**
     * Without a document view, execute prints PDF files and ignores every other file type.
     */
    public static PrintItemExecutor newInstance(Context context, Context activityContext, String filePath) {
        PrintItemExecutor executor = new PrintItemExecutor();
        executor.context = context;
        executor.activityContext = activityContext;
        executor.filePath = filePath;
        return executor;
    }

    /**
     * The view's type is checked only inside the task, so a view that is neither Word nor
     * Presentation produces no print.
     */
    public static PrintItemExecutor newInstance(Context context, Context activityContext, String filePath, View documentView) {
        PrintItemExecutor executor = new PrintItemExecutor();
        executor.context = context;
        executor.activityContext = activityContext;
        executor.filePath = filePath;
        executor.documentView = documentView;
        return executor;
    }

    @Override
    public void execute() {

        // activityContext is not checked here, though it is needed later for the toast and, in the
        // conversion route, for the dialog and cache directory.
        if (ObjectUtil.isAnyNull(context, filePath)) return;

        // PDF files skip conversion; other types need a document view, otherwise execute does
        // nothing.
        if (FileTypeValidator.isPdfFile(filePath)) {
            printFile(context, activityContext, filePath);
        } else if (documentView != null) {
            // doInBackground ignores the single empty-string parameter and works from the fields
            // captured in the constructor.
            TaskExecutor.execute(new ConvertToPdfTask(context, activityContext, filePath, documentView), new String[]{""});
        }

    }

    /**
     * onPreExecute shows the progress dialog, doInBackground renders the view into a PDF, and
     * onPostExecute prints the result if a path came back.
     */
    static class ConvertToPdfTask extends AdvancedAsyncTask<String, Void, String> {

        private final Context activityContext;
        private final Context context;
        private final String filePath;
        private final View documentView;
        /**
         * Created in onPreExecute and dismissed on completion or cancel; it stays null if building
         * the dialog threw.
         */
        private MaterialDialog dialog;

        public ConvertToPdfTask(Context context, Context activityContext, String filePath, View documentView) {
            this.context = context;
            this.activityContext = activityContext;
            this.filePath = filePath;
            this.documentView = documentView;
        }

        /**
         * Returns the canonical path of the written PDF, or null after an IOException.
         */
        private String convertWordToPdf(Word word) {

            // pages can only be rendered in the page view, so switch temporarily
            boolean transitionMode = false;
            // A view in root type 1 is switched to 0 for rendering, and the finally block switches
            // it back even after an error.
            if (word.getCurrentRootType() == 1) {
                transitionMode = true;
            }
            if (transitionMode) {
                word.switchView(0);
            }

            int pageCount = word.getPageCount();
            PdfDocument document = new PdfDocument();

            FileOutputStream fileOutputStream = null;
            try {
                // pageToImage is one-based, so loop index 0 renders page 1. A null bitmap skips
                // that page, so the PDF can hold fewer pages than pageCount.
                for (int pageNum = 0; pageNum < pageCount; pageNum++) {
                    Bitmap bitmap = word.pageToImage(pageNum + 1);
                    if (bitmap != null) {
                        // Each PDF page takes the bitmap's pixel size, so a 1240 by 1754 bitmap
                        // yields a page of exactly those dimensions.
                        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), pageNum + 1).create();
                        PdfDocument.Page page = document.startPage(pageInfo);
                        Canvas canvas = page.getCanvas();
                        Paint paint = new Paint();
                        paint.setColor(Color.parseColor("#ffffff"));
                        // The white fill goes first so transparent areas of the bitmap print as
                        // white.
                        canvas.drawPaint(paint);
                        canvas.drawBitmap(bitmap, 0, 0, null);
                        document.finishPage(page);
                        // Recycling each bitmap once it is drawn keeps only one page image in
                        // memory at a time.
                        bitmap.recycle();
                    }
                }

                File cacheDir = activityContext.getExternalCacheDir();
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }

                // The name is the source path's hash code, so converting the same document again
                // overwrites the same cache file; a hash of -12345 gives -12345.pdf.
                File pdfPath = new File(cacheDir, filePath.hashCode() + ".pdf");
                pdfPath.deleteOnExit();

                fileOutputStream = new FileOutputStream(pdfPath);
                document.writeTo(fileOutputStream);

                // The finally block still runs after this return, closing the document and the
                // stream before the path reaches onPostExecute.
                return pdfPath.getCanonicalPath();
            } catch (IOException e) {
                LogUtil.error(e);
            } finally {
                document.close();
                StreamUtil.close(fileOutputStream);

                if (transitionMode) {
                    word.switchView(1);
                }
            }

            return null;
        }

        /**
         * Same steps as convertWordToPdf, but with one-based slideToImage and no view switching.
         */
        private String convertPresentationToPdf(Presentation presentation) {

            int slideCount = presentation.getSlideCount();
            PdfDocument document = new PdfDocument();

            FileOutputStream fileOutputStream = null;
            try {
                for (int pageNum = 0; pageNum < slideCount; pageNum++) {
                    Bitmap bitmap = presentation.slideToImage(pageNum + 1);
                    if (bitmap != null) {
                        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), pageNum + 1).create();
                        PdfDocument.Page page = document.startPage(pageInfo);
                        Canvas canvas = page.getCanvas();
                        Paint paint = new Paint();
                        paint.setColor(Color.parseColor("#ffffff"));
                        canvas.drawPaint(paint);
                        canvas.drawBitmap(bitmap, 0, 0, null);
                        document.finishPage(page);
                        bitmap.recycle();
                    }
                }

                File cacheDir = activityContext.getExternalCacheDir();
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }

                // Word output uses the same naming scheme, so a given source path always maps to
                // one cache file.
                File pdfPath = new File(cacheDir, filePath.hashCode() + ".pdf");
                pdfPath.deleteOnExit();

                fileOutputStream = new FileOutputStream(pdfPath);
                document.writeTo(fileOutputStream);
                return pdfPath.getCanonicalPath();
            } catch (IOException e) {
                LogUtil.error(e);
            } finally {
                document.close();
                StreamUtil.close(fileOutputStream);
            }

            return null;
        }

        @Override
        protected String doInBackground(String... params) {

            String printedFile = null;

            // Any other view type leaves the result null, which onPostExecute treats as nothing to
            // print.
            if (documentView instanceof Word) {
                printedFile = convertWordToPdf((Word) documentView);
            } else if (documentView instanceof Presentation) {
                printedFile = convertPresentationToPdf((Presentation) documentView);
            }

            return printedFile;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // The orientation lock from onPreExecute is released by the dialog's dismiss listener,
            // so dismissing here also unlocks the screen after a cancel.
            DialogUtil.dismiss(dialog);
        }

        @Override
        protected void onPostExecute(String printedFile) {
            super.onPostExecute(printedFile);
            DialogUtil.dismiss(dialog);

            // A null or empty path means conversion failed or the view type was unsupported;
            // nothing is printed and no message is shown.
            if (ObjectUtil.isEmpty(printedFile)) return;

            // The generated PDF passes through the same locked-file check as a directly chosen
            // PDF.
            PrintItemExecutor.printFile(context, activityContext, printedFile);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This lock is released only by the dismiss listener of the dialog built below.
            OrientationUtil.lock(activityContext);
            try {
                dialog = new MaterialDialog.Builder(activityContext)
                        .content(R.string.lbl_loading_wait).progress(true, 0).progressIndeterminateStyle(true)
                        .canceledOnTouchOutside(false)
                        .negativeText(R.string.lbl_cancel)
                        .onNegative((dialog, which) -> {
                                // The cancel button requests cancellation, which leads to
                                // onCancelled and the dialog's dismissal.
                                cancel(true);
                        }).dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                OrientationUtil.unlock(activityContext);
                            }
                        })
                        .build();

                DialogUtil.showMaterialDialog(dialog);
            } catch (Exception e) {
                LogUtil.error(e);
            }
        }
    }
}
