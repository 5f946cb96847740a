/*
 * Receives the asynchronous result of an open request and acts on it for the executor that made
 * it. For an OpenFileExecutor the result is an Intent, which is started or, when null, replaced by
 * an OpenInAppExecutor for the same path. For an OpenInAppExecutor it is a Boolean whose false
 * value shows an error toast.
 */
package net.telrario.officereader.executors;

import android.content.Intent;

import java.util.function.Consumer;

import net.telrario.officereader.R;

import unnamed.StringUtils2;
import unnamed.ToastHelper;

public final class OpenResultConsumer implements Consumer {
    public final byte type;
    public final AbsExecutor executor;

    public OpenResultConsumer(AbsExecutor executor, byte type) {
        this.type = type;
        this.executor = executor;
    }

    // type 0 serves an OpenFileExecutor, any other type an OpenInAppExecutor
    @Override
    public void accept(Object input) {
        switch (this.type) {
            case 0:
                OpenFileExecutor openFileExecutor = (OpenFileExecutor) this.executor;
                Intent fileIntent = (Intent) input;

                // Once the open is cancelled the result is dropped: no activity starts and
                // fileTypeProbe is left as it was.
                if (openFileExecutor.cancelled) {
                    return;
                }

                openFileExecutor.fileTypeProbe = null;

                if (fileIntent != null) {
                    fileIntent.putExtra("filePath", openFileExecutor.filePath);
                    // With a MIME type the intent starts as given. Without one it also carries
                    // dbFilePath and FLAG_ACTIVITY_CLEAR_TOP, which reuses a running instance of
                    // the target activity and finishes the activities above it.
                    if (StringUtils2.hasText(openFileExecutor.mimeType)) {
                        openFileExecutor.context.startActivity(fileIntent);
                    } else {
                        fileIntent.putExtra("dbFilePath", openFileExecutor.filePath);
                        fileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        openFileExecutor.context.startActivity(fileIntent);
                    }
                } else {
                    // A null intent falls back to an OpenInAppExecutor for the same path.
                    new OpenInAppExecutor(openFileExecutor.context, openFileExecutor.filePath).execute();
                }
                break;

            default:
                OpenInAppExecutor openInAppExecutor = (OpenInAppExecutor) this.executor;
                Boolean success = (Boolean) input;

                // The input must be a non-null Boolean because it is unboxed; true leaves nothing
                // to do.
                if (!success.booleanValue()) {
                    ToastHelper.showError(openInAppExecutor.context, R.string.err_no_apps_open_file);
                }

        }

    }

}
