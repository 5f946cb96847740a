/*
 * Holds the shared state of one activity-bound conversion: source and destination paths, the
 * progress dialog, and a task or coroutine job doing the work. showConvertingDialog clears the
 * cancelled flag and shows a dialog whose callback is cancel. cancel sets the flag, cancels the
 * task and job, and hides the dialog. canDeliverConversionResult checks all of these, plus whether
 * the activity is alive. setUpDestFilePath must run before destFilePath is used, and it leaves
 * destFilePath null on any failure.
 */
package net.telrario.officereader.converters;

import kotlinx.coroutines.Job;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;

import java.io.File;

import net.telrario.officereader.AppConstants;
import net.telrario.officereader.R;

import unnamed.ActivityUtils;
import unnamed.AppUtils;
import unnamed.CancellableTask;
import unnamed.DialogHandle;
import unnamed.Equality;
import unnamed.ErrorLogger;
import unnamed.FileExtensions2;

public abstract class AbsConverter implements Convertable {
    protected Activity activity;
    public ConversionProgressDialog progressDialog;
    public DialogHandle dialog;
    protected String srcFilePath;
    protected String destFilePath;
    /**
     * Volatile, so a cancel on one thread is seen by a later canDeliverConversionResult check on
     * another.
     */
    public volatile boolean cancelled;
    public CancellableTask task;
    public Job job;

    public final Dialog getMd() {
        return dialog;
    }

    public final String getOpenConvertedFileMessage(String srcFileName, String destFileName) {
        // getClass works here only as a null check: a null name throws NullPointerException before
        // any string is built.
        srcFileName.getClass();
        destFileName.getClass();

        Context ctx = this.activity;
        if (ctx != null) {
            return AppUtils.joinWithSpace(ctx.getString(R.string.msg_convert_file_success, srcFileName, destFileName), " ", ctx.getString(R.string.msg_convert_file_open));
        }
        return null;
    }

    public final String getSrcFileName() {
        return new File(srcFilePath).getName();
    }

    public final String getDestFileName(String extension) {
        extension.getClass();
        File file = new File(srcFilePath);
        return AppUtils.joinFileName(FileExtensions2.stripExtension(file.getName()), extension);
    }

    public final boolean canDeliverConversionResult() {
        // Returns true only when every check passes: not flagged as cancelled, no cancelled task,
        // no cancelled job, and the activity still alive.
        return !cancelled && (task == null || !task.isCancelled()) && (job == null || !job.isCancelled())
                && ActivityUtils.isActivityAlive(activity);
    }

    public final CancellableTask getTask() {
        return task;
    }

    public final void setTask(CancellableTask task) {
        this.task = task;
    }

    /** A conversion run as a coroutine: cancelled with the converter, like a task. */
    public final void setTask(Job job) {
        this.job = job;
    }

    public  void cancel() {
        cancelled = true;
        if (task != null) {
            task.cancel();
        }
        if (job != null) {
            job.cancel(null);
        }
        hideConvertingDialog();
    }

    public final void showConvertingDialog() {
        cancelled = false;
        // Cancelling the progress dialog cancels the conversion.
        progressDialog = ConversionProgressDialog.show(activity, srcFilePath, this::cancel);
        // When show returns null, the progress dialog has already run this::cancel, unless the
        // activity was dead or setup failed. So cancelled is true again and both fields end up
        // null.
        dialog = progressDialog != null ? progressDialog.getDialog() : null;
    }

    public final void hideConvertingDialog() {
        ConversionProgressDialog converterDialog = this.progressDialog;
        if (converterDialog != null) {
            converterDialog.finish();
        }
        this.progressDialog = null;
        this.dialog = null;
    }

    public final void setUpDestFilePath(String extension) {
        extension.getClass();
        // Cleared first, so any failure below leaves null instead of the previous path, and
        // callers must check for null.
        destFilePath = null;

        try {
            File outDir = new File(Environment.getExternalStorageDirectory(), AppConstants.CONVERT_CHILD_PATH);
            if (!outDir.exists()) {
                outDir.mkdirs();
            }

            String destFileName = getDestFileName(extension);
            File outFile = new File(outDir, destFileName);
            File canonicalOut = outFile.getCanonicalFile();
            File srcFile = new File(srcFilePath);
            File canonicalSrc = srcFile.getCanonicalFile();
            // The comparison uses canonical files, so a source that already sits in the output
            // folder under the same name is caught. The exception is logged below, and
            // destFilePath stays null.
            if (Equality.areEqual(canonicalOut, canonicalSrc)) {
                throw new IllegalArgumentException("Source and destination are identical");
            }
            destFilePath = outFile.getCanonicalPath();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

}
