/*
 * Failure callback for a scan started by a ScanFabClickListener: it shows the scan error toast in
 * that listener's activity context and logs the exception.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;

import com.google.android.gms.tasks.OnFailureListener;

import unnamed.ToastHelper;
import unnamed.ErrorLogger;

public final class ScanErrorListener implements OnFailureListener {
    public final ScanFabClickListener owner;

    public ScanErrorListener(ScanFabClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure(Exception e) {
        ToastHelper.showToast(this.owner.activity.mContext, R.string.err_scan);
        ErrorLogger.log(e);
    }
}
