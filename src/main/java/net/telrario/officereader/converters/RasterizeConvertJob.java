/* Rasterizes a PDF off the main thread for PdfToRasterizePdfConverter, then offers to open the new PDF. */
package net.telrario.officereader.converters;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.util.concurrent.CancellationException;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.utils.DrawableUtils;

import unnamed.CancellableTask;
import unnamed.ContentUriGrant;
import unnamed.ErrorLogger;
import unnamed.StyledText;
import unnamed.StyledTextFactory;
import unnamed.ToastUtils;

public final class RasterizeConvertJob extends CancellableTask<Object, Void, String> {
    public final PdfToRasterizePdfConverter converter;

    public RasterizeConvertJob(PdfToRasterizePdfConverter converter) {
        this.converter = converter;
    }

    @Override
    protected void onPreExecute() {
        converter.showConvertingDialog();
    }

    @Override
    protected String doInBackground(Object... params) {
        try {
            // Checked before each page, so a cancel stops between pages.
            return PdfToRasterizePdfConverter._access$loadRasterizedPdfFilePath(converter, () -> {
                if (isCancelled()) throw new CancellationException();
            });
        } catch (CancellationException e) {
            return null;
        }
    }

    @Override
    protected void onCancelled(String result) {
        converter.hideConvertingDialog();
    }

    @Override
    protected void onPostExecute(String filePath) {
        converter.hideConvertingDialog();
        if (!converter.canDeliverConversionResult()) return;
        Activity activity = converter.activity;
        if (filePath == null) {
            ToastUtils.showToast(activity, activity.getString(R.string.msg_convert_file_err), false);
            return;
        }
        ContentUriGrant.grantAccessPath(activity, filePath);
        try {
            String srcName = new File(converter.srcFilePath).getName();
            String destName = new File(filePath).getName();
            Intent intent = ViewPdfActivity.newIntent(activity);
            intent.putExtra("filePath", filePath);
            intent.putExtra("dbFilePath", filePath);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            StyledText open = StyledTextFactory.build(converter.getOpenConvertedFileMessage(srcName, destName), srcName, destName);
            new OpenConvertedDocDialog.OpenConvertedDocDialogBuilder(activity, intent, open, DrawableUtils.getColorResId(filePath)).build().show();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
