package unnamed;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;

import net.telrario.common.poi.DocInformation;
import net.telrario.officereader.executors.FileInfoCacheManager;
import net.telrario.officereader.executors.ShowFileInfoExecutor;

// Reads an office file's document properties in the background, caches them as JSON and shows the
// properties sheet; a file whose properties can't be read gets the plain file sheet.
public final class DocInfoLoader extends CancellableTask<Object, Void, DocInformation> {
    public final ShowFileInfoExecutor executor;
    public final Context context;
    public final String filePath;
    public final String sourceUrl;

    public DocInfoLoader(ShowFileInfoExecutor executor, Context context, String filePath, String sourceUrl) {
        this.executor = executor;
        this.context = context;
        this.filePath = filePath;
        this.sourceUrl = sourceUrl;
    }

    @Override
    protected DocInformation doInBackground(Object... params) {
        return DocumentUtils.readDocInformation(filePath);
    }

    @Override
    protected void onPostExecute(DocInformation info) {
        // The sheet needs a live host; without one the guard is released so a later request works.
        if (!ShowFileInfoExecutor.isActivityAlive(context)) {
            ShowFileInfoExecutor.resetExecutionGuard();
            return;
        }
        File file = new File(filePath);
        if (info == null) {
            executor.showFile(context, file);
            return;
        }
        FileInfoCacheManager.setValue(file, new Gson().toJson(info));
        executor.showOfficeInfo(context, file, info);
    }

    @Override
    protected void onCancelled() {
        ShowFileInfoExecutor.resetExecutionGuard();
    }
}
