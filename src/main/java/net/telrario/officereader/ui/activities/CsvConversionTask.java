/*
 * Runs a CSV conversion for ViewCsvActivity as a cancellable background task. onPreExecute shows a
 * progress dialog whose cancel action is bound to this task, and doInBackground writes the
 * converted output to outputFile. onPostExecute and onCancelled both clear the activity's loadTask
 * reference and finish the dialog. After a successful conversion, and only while the activity is
 * still interactive, the output file goes through ContentUriGrant and is offered in a dialog that
 * opens it in ViewOfficeActivity.
 */
package net.telrario.officereader.ui.activities;

import android.content.Intent;

import java.io.File;
import java.util.concurrent.CancellationException;

import net.telrario.officereader.R;
import net.telrario.officereader.converters.AtomicConversionOutput;
import net.telrario.officereader.converters.ConversionProgressDialog;
import net.telrario.officereader.converters.OpenConvertedDocDialog;
import net.telrario.officereader.utils.DrawableUtils;

import unnamed.CancellableTask;
import unnamed.ConversionAction;
import unnamed.ContentUriGrant;
import unnamed.ErrorLogger;
import unnamed.MultiTaskHandler;
import unnamed.ToastHelper;

public final class CsvConversionTask extends CancellableTask
{
    public final ViewCsvActivity activity;
    public final String title;
    public final File outputFile;
    public final String outputPath;
    public ConversionProgressDialog progressDialog;

    public CsvConversionTask(ViewCsvActivity activity, String title, File outputFile, String outputPath)
    {
        this.activity = activity;
        this.title = title;
        this.outputFile = outputFile;
        this.outputPath = outputPath;
    }

    /**
     * Returns Boolean true only when writeBinary completes. Cancellation returns false without
     * logging, and any other exception is logged and also returns false, so onPostExecute always
     * receives a Boolean.
     */
    @Override
    public Object doInBackground(Object[] params)
    {
        try
        {
            AtomicConversionOutput.writeBinary(outputFile,
                new ConversionAction(this, (byte) 1),
                new MultiTaskHandler(this, outputPath, (byte) 27));
            return true;
        }
        catch (CancellationException ignored) { return false; }
        catch (Exception e) { ErrorLogger.log(e); return false; }
    }

    @Override
    public void onPreExecute()
    {
        super.onPreExecute();
        // The dialog is created before the background work starts so the post-execute and cancel
        // paths can finish it; both paths still null-check it.
        ConversionAction cancel = new ConversionAction(this, (byte) 0);
        progressDialog = ConversionProgressDialog.show(activity, title, cancel);
    }

    @Override
    public void onPostExecute(Object result)
    {
        Boolean resultVal = (Boolean) result;
        File outputFile = this.outputFile;
        // loadTask is cleared only when it still points at this task, so a newer task the activity
        // has started is not dropped.
        if (activity.loadTask == this) activity.loadTask = null;
        if (progressDialog != null) progressDialog.finish();

        // Returns quietly if the user cancelled through the task or the dialog, or if the activity
        // is closing or not interactive, so no toast or dialog appears on a screen that is going
        // away.
        if (isCancelled()
            || (progressDialog != null && progressDialog.isCancellationRequested())
            || activity.isFinishing()
            || activity.isDestroyed()
            || !activity.isInteractive()) return;

        // Boolean.TRUE.equals also treats a null result as a failure.
        if (!Boolean.TRUE.equals(resultVal))
        {
            ToastHelper.showToast(activity.mContext, R.string.msg_convert_file_err);
            return;
        }

        try
        {
            ContentUriGrant.grant(activity.mContext, outputFile);

            Intent intent = ViewOfficeActivity.newIntent(activity.mContext);
            // Both extras carry the same canonical path. getCanonicalPath can throw IOException,
            // which the catch below logs.
            intent.putExtra("filePath", outputFile.getCanonicalPath());
            intent.putExtra("dbFilePath", outputFile.getCanonicalPath());

            new OpenConvertedDocDialog.OpenConvertedDocDialogBuilder(
                activity.mContext, intent, null, DrawableUtils.getColorResId(outputFile.getPath()))
                .build().show();
        }
        catch (Exception e)
        {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onCancelled()
    {
        // Cancellation goes through the same cleanup as completion but skips the result handling.
        super.onCancelled();
        if (activity.loadTask == this) activity.loadTask = null;
        if (progressDialog != null) progressDialog.finish();
    }
}
