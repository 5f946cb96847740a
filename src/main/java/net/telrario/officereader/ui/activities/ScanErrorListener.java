package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;

import unnamed.ToastHelper;
import unnamed.FailureListener;
import unnamed.ErrorLogger;

/**
 * Reports a failed scan with a toast and hands the exception to ErrorLogger. Nothing is retried.
 */
public final class ScanErrorListener implements FailureListener {
    public final ScanHandler owner;

    public ScanErrorListener(ScanHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure(Exception e) {
        ToastHelper.showToast(this.owner.activity.mContext, R.string.err_scan);
        ErrorLogger.log(e);
    }
}
