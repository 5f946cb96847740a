package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.function.Consumer;

import net.telrario.office.util.DocumentZipDirectoryReadException;
import net.telrario.officereader.utils.ViewerActivityUtils;

// When the content probe can't read an office file's zip directory, the viewer is picked by the
// file's extension instead, so the file still opens (and the viewer reports the damage).
public final class ViewerFallbackCallback implements Consumer<DocumentZipDirectoryReadException> {
    public final Context appContext;
    public final String fileName;
    public final Activity activity;
    public final Consumer<Intent> callback;

    public ViewerFallbackCallback(Context appContext, String fileName, Activity activity, Consumer<Intent> callback) {
        this.appContext = appContext;
        this.fileName = fileName;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void accept(DocumentZipDirectoryReadException error) {
        ErrorLogger.log(error);
        if (activity != null) {
            ViewerActivityUtils.activityProbes.remove(activity);
            if (activity.isFinishing() || activity.isDestroyed()) return;
        }
        callback.accept(ViewerActivityUtils.getViewerIntent(appContext, fileName));
    }
}
