/*
 * Renders each page of an already opened PDF into a bitmap and writes those images into a new PDF,
 * so the copy holds pictures of the pages instead of their text and vector content. execute starts
 * PdfRasterizeTask on TaskExecutor. The task shows a cancellable progress dialog in onPreExecute
 * and runs convertPdf in doInBackground. In onPostExecute it dismisses the dialog, reports the
 * file name and opens the result in a viewer. The path returned by convertPdf is the only hand-off
 * between the background and UI steps, with null meaning the conversion failed.
 */
package net.telrario.officereader.executors;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import unnamed.PdfFile;
import com.ralderen.file.FileTypeValidator;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.FileOutputStream;

import net.telrario.advancedasynctask.AdvancedAsyncTask;
import net.telrario.advancedasynctask.TaskExecutor;
import com.ralderen.utils.StreamUtil;
import net.telrario.common.utils.ContextUtil;
import com.ralderen.utils.LogUtil;
import com.ralderen.utils.ObjectUtil;
import com.ralderen.utils.ToastUtil;
import net.telrario.officereader.AppConstants;
import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.utils.DialogUtil;

public class ConvertPDFRasterizeItemExecutor extends AbsExecutor {

    /**
     * convertPdf reads its page count, Pdfium document and Pdfium core directly, and opens pages
     * through it.
     */
    private PdfFile pdfFile;
    /**
     * Only its file name is used, as the name of the output file in the conversion folder.
     */
    private String filePath;

    public static ConvertPDFRasterizeItemExecutor newInstance(Context mContext, PdfFile pdfFile, String filePath) {
        ConvertPDFRasterizeItemExecutor executor = new ConvertPDFRasterizeItemExecutor();
        executor.context = mContext;
        executor.pdfFile = pdfFile;
        executor.filePath = filePath;
        return executor;
    }

    @Override
    public void execute() {
        // Leaves without starting a task when ObjectUtil.isAnyNull finds one of the three inputs
        // missing.
        if (ObjectUtil.isAnyNull(context, pdfFile, filePath)) return;
        TaskExecutor.execute(new PdfRasterizeTask(context, pdfFile, filePath));
    }

    static class PdfRasterizeTask extends AdvancedAsyncTask<String, Void, String> {

        private final Context context;
        private MaterialDialog progressDialog;
        private final PdfFile pdfFile;
        private final String filePath;

        public PdfRasterizeTask(Context context, PdfFile pdfFile, String filePath) {
            this.context = context;
            this.pdfFile = pdfFile;
            this.filePath = filePath;
        }

        /**
         * Returns the canonical path of the written file, or null when any step throws; the new
         * document and the stream are closed in finally either way.
         */
        private String convertPdf() {
            int numPages = pdfFile.pageCount;

            PdfDocument pdfRasterizePdfDocument = new PdfDocument();
            FileOutputStream out = null;
            try {
                com.shockwave.pdfium.PdfDocument pdfiumDoc = pdfFile.pdfDocument;
                PdfiumCore pdfiumCore = pdfFile.pdfiumCore;
                for (int pageIndex = 0; pageIndex < numPages; pageIndex++) {
                    // Each page is opened through PdfFile before Pdfium is asked for its size or
                    // to render it.
                    pdfFile.openPageIfNeeded(pageIndex);
                    int width = pdfiumCore.getPageWidthPoint(pdfiumDoc, pageIndex);
                    // Sizes come in PDF points and are used as pixel counts, so each page renders
                    // at one pixel per point; a 612 by 792 point page gives a 612 by 792 RGB_565
                    // bitmap of 969,408 bytes.
                    int height = pdfiumCore.getPageHeightPoint(pdfiumDoc, pageIndex);

                    // A page reporting a zero or negative size is skipped, so the output can have
                    // fewer pages than pageCount.
                    if (width > 0 && height > 0) {
                        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                        pdfiumCore.renderPageBitmap(pdfiumDoc, bmp, pageIndex, 0, 0, width, height);
                        if (bmp != null) {
                            // PdfDocument reads the bitmap's dimensions as points, so each output
                            // page matches the source page size; the original page index is kept
                            // as the page number.
                            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bmp.getWidth(), bmp.getHeight(), pageIndex).create();
                            PdfDocument.Page rasterizePage = pdfRasterizePdfDocument.startPage(pageInfo);
                            Canvas canvas = rasterizePage.getCanvas();
                            Paint paint = new Paint();
                            paint.setColor(Color.parseColor("#ffffff"));
                            // Fills the page with white before the bitmap is drawn on top of it.
                            canvas.drawPaint(paint);
                            canvas.drawBitmap(bmp, 0, 0, null);
                            pdfRasterizePdfDocument.finishPage(rasterizePage);
                            // Recycling frees each page's pixels right after use instead of
                            // holding every page's bitmap until the loop ends.
                            bmp.recycle();
                        }
                    }

                }

                // The output takes the input's file name unchanged inside the conversion folder
                // under external storage, which mkdirs creates on first use; a file of that name
                // already there is overwritten by the stream.
                String fileName = new File(filePath).getName();
                File extFolder = Environment.getExternalStorageDirectory();
                File rootFolder = new File(extFolder, AppConstants.CONVERT_CHILD_PATH);
                if (!rootFolder.exists()) {
                    rootFolder.mkdirs();
                }

                File fileDO = new File(rootFolder, fileName);
                out = new FileOutputStream(fileDO);
                pdfRasterizePdfDocument.writeTo(out);
                return fileDO.getCanonicalPath();
            } catch (Exception e) {
                LogUtil.error(e);
            } finally {
                pdfRasterizePdfDocument.close();
                StreamUtil.close(out);
            }

            return null;
        }

        private void onNegativeClick(@NonNull MaterialDialog dialog, @NonNull DialogAction whichButton) {
            // Requests cancellation of the task; its onCancelled then dismisses the progress
            // dialog.
            this.cancel(true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            DialogUtil.dismiss(progressDialog);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ContextUtil.prepare(context);
            try {
                progressDialog = new MaterialDialog.Builder(context)
                        .content(R.string.lbl_converting_wait)
                        .progress(true, 0)
                        .progressIndeterminateStyle(true)
                        .canceledOnTouchOutside(false)
                        .negativeText(R.string.lbl_cancel)
                        .onNegative((dialog, which) -> onNegativeClick(dialog, which))
                        .build();
                DialogUtil.showMaterialDialogWithOrientationLock(context, progressDialog);
            } catch (Exception e) {
                LogUtil.error(e);
            }
        }

        @Override
        protected String doInBackground(String... s) {
            return convertPdf();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            DialogUtil.dismiss(progressDialog);


            // An empty result ends here once the dialog is gone, with no toast and no new screen.
            if (ObjectUtil.isEmpty(result)) return;

            String fileName = new File(result).getName();
            ToastUtil.showText(context, context.getString(R.string.msg_convert_file_rasterzed, fileName));

            try {
                Intent intent = ViewOfficeActivity.newIntent(context);
                // The viewer is chosen by FileTypeValidator: the PDF viewer when it recognises the
                // result as a PDF, the office viewer otherwise; both extras carry the same path.
                if (FileTypeValidator.isPdfFile(result)) {
                    intent = ViewPdfActivity.newIntent(context);
                }

                intent.putExtra("dbFilePath", result);
                intent.putExtra("filePath", result);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target activity in
                // the task to the front, closing the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);

            } catch (Exception e) {
                LogUtil.error(e);
            }
        }
    }
}
