/*
 * Cleans the app's external files directory, or the internal files directory when external storage
 * is unavailable, and then prunes orphaned imported documents. schedule posts a ContextRunnable to
 * the main looper after 3 seconds, and the static scheduled flag blocks further posts until
 * doInBackground clears it at the end of a run. delete walks the tree depth-first. Among
 * non-directory entries, it removes each one last modified more than 30 days ago from the recents
 * list, then deletes it unless it is a favorite.
 */
package net.telrario.officereader.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.global.ImportedDocumentStore;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.services.RecentService;

import unnamed.CancellableTask;
import unnamed.ContextRunnable;
import unnamed.ErrorLogger;
import unnamed.StringUtils2;

public class ClearTempFilesTask extends CancellableTask<String, Void, String> {
    /**
     * compareAndSet lets only the first caller post, so repeated schedule calls do not stack
     * delayed runs.
     */
    public static final AtomicBoolean scheduled = new AtomicBoolean(false);
    public final static Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Context appContext;

    public ClearTempFilesTask(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static void schedule(Context context) {
        if (context != null && scheduled.compareAndSet(false, true)) {
            Context appContext = context.getApplicationContext();
            mainHandler.postDelayed(new ContextRunnable(appContext, (byte) 3), 3000);
        }
    }

    @Override
    public String doInBackground(String... items) {
        try {
            File imageFolder = getTemporaryDirectory();
            delete(imageFolder);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            try {
                // Pruning sits in a finally block so it runs even when the directory walk throws.
                ImportedDocumentStore.pruneOldOrphans(appContext);
            } catch (Exception error) {
                ErrorLogger.log(error);
            } finally {
                // The flag is reset last, after pruning, so schedule can post again only once this
                // run is finished.
                scheduled.set(false);
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(String data) {}

    public static void delete(File file) throws Exception {
        BasicFileAttributes fileAttributes = Files.readAttributes(file.toPath(),
                BasicFileAttributes.class);
        if (fileAttributes.isDirectory()) {
            File[] files = file.listFiles();
            // A directory with no children is deleted itself; a directory emptied by the loop
            // below is kept until a later run finds it empty.
            if (StringUtils2.isEmpty(files)) {
                file.delete();
                return;
            }
            for (File child : files) {
                delete(child);
            }
            return;
        }
        // The cutoff is now minus 2,592,000,000 ms: a file modified 31 days ago falls before it
        // and qualifies, while one modified 29 days ago is kept.
        long monthAgoMs = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30);
        if (monthAgoMs > fileAttributes.lastModifiedTime().toMillis()) {
            String filePath = file.getAbsolutePath();
            try {
                // The recents entry is dropped even when the file survives as a favorite. Failures
                // here are logged per file so the walk continues, whereas an attribute-read
                // failure propagates and ends the whole walk.
                new RecentService().deleteItem(filePath);
                if (!new FavoritesService().isFavoriteFile(filePath)) {
                    file.delete();
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    public File getTemporaryDirectory() {
        File externalFilesDir = appContext.getExternalFilesDir(null);
        // Falls back to internal storage when getExternalFilesDir returns null.
        return externalFilesDir != null ? externalFilesDir : appContext.getFilesDir();
    }
}
