/*
 * Consumer whose accept handles one of three asynchronous results, chosen by kind, with target and
 * extra holding the context captured at creation. Kind 0 takes a Pair from a content import and,
 * if its second element is a non-empty path, stores it as filePath and runs the ready callback.
 * Kind 1 takes an Intent and starts it with the database path, or uses OpenInAppExecutor when the
 * Intent is null. Any other kind reacts to a DocumentZipDirectoryReadException by showing the
 * unreadable-DOCX message.
 */
package net.telrario.officereader.ui.activities;

import android.content.Intent;
import android.util.Pair;

import java.util.function.Consumer;

import net.telrario.office.util.DocumentZipDirectoryReadException;
import net.telrario.officereader.R;
import net.telrario.officereader.executors.OpenInAppExecutor;

import unnamed.StringUtils2;
import unnamed.ToastHelper;

public final class ResultConsumer implements Consumer {
    public final byte kind;
    public final Object target;
    public final Object extra;

    public ResultConsumer(Object target, Object extra, byte kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 0: {
                BaseViewerActivity c = (BaseViewerActivity) target;
                Runnable onReady = (Runnable) extra;
                Pair resolved = (Pair) value;
                // Cleared before the liveness check so the finished task is released even when the
                // activity is closing.
                c.contentImportTask = null;
                if (c.isFinishing() || c.isDestroyed()) return;
                // A null pair and an empty second element are both treated as failure: an error
                // toast, then finish.
                if (resolved == null || StringUtils2.isEmpty(resolved.second)) {
                    ToastHelper.showError(c, R.string.err_msg_load_file);
                    c.finish();
                    return;
                }
                c.filePath = (String) resolved.second;
                try {
                    onReady.run();
                } catch (Exception e) {
                    ToastHelper.showError(c, R.string.err_msg_load_file);
                    c.finish();
                    return;
                }
                return;
            }
            case 1: {
                EmailSheetCallback callback = (EmailSheetCallback) target;
                String dbFilePath = (String) extra;
                android.content.Intent intent = (android.content.Intent) value;
                ViewEmailEmlActivity activity = callback.activity;
                if (intent != null) {
                    // The same path is placed under both the filePath and dbFilePath keys.
                    intent.putExtra("filePath", dbFilePath);
                    intent.putExtra("dbFilePath", dbFilePath);
                    activity.startActivity(intent);
                } else {
                    new OpenInAppExecutor(activity.mContext, dbFilePath).execute();
                }
                return;
            }
            default: {
                ViewOfficeActivity context = (ViewOfficeActivity) target;
                String path = (String) extra;
                DocumentZipDirectoryReadException directoryException = (DocumentZipDirectoryReadException) value;
                // The probe reference is cleared before any early return.
                context.fileTypeProbe = null;
                if (context.isFinishing() || context.isDestroyed()) return;
                // The message is shown only if the viewer still holds the probed path; a result
                // for an earlier file is ignored.
                if (path.equals(context.filePath))
                    context.showUnreadableDocxDirectory(context);
                return;
            }
        }
    }
}
