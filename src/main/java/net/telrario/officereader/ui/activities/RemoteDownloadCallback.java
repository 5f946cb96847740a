/*
 * After a link download, the fetched path becomes the viewer's filePath and the load method picked
 * by kind runs; each branch casts the activity, so kind must match the activity type.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;
import net.telrario.officereader.tasks.GetLinkFileNOpenTask;

import unnamed.ToastHelper;

/** A web link's download for a viewer (1 CSV, 3 EML, 9 MathML): the fetched file becomes the viewer's document, a failure closes it. */
public final class RemoteDownloadCallback implements GetLinkFileNOpenTask.OnCompleteListener {
    public final byte kind;
    public final BaseViewerActivity activity;

    public RemoteDownloadCallback(byte kind, BaseViewerActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onCompleted(boolean success, String filePath) {
        BaseViewerActivity a = activity;
        // A result that arrives after the viewer has closed is dropped.
        if (a.isFinishing() || a.isDestroyed()) {
            return;
        }
        // A null path counts as a failure even when success is true.
        if (!success || filePath == null) {
            ToastHelper.showToast(a.mContext, R.string.err_msg_load_file);
            a.finish();
            return;
        }
        a.filePath = filePath;
        // Kind 1 is CSV and 9 is MathML; every other kind is loaded as EML, so kind 3 calls
        // loadDocument.
        if (kind == 1) {
            ((ViewCsvActivity) a).reopenDocument();
        } else if (kind == 9) {
            ((ViewMathmlActivity) a).loadDocumentFile();
        } else {
            ((ViewEmailEmlActivity) a).loadDocument();
        }
    }
}
