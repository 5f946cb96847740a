// Renders the current comic page off the main thread, then hands it to the print step on the main thread.
package unnamed;

import android.graphics.Bitmap;

import net.telrario.officereader.ui.activities.ComicPrintRunnable;
import net.telrario.officereader.ui.activities.ViewComicActivity;

public final class ComicPageTask implements Runnable {
    public final ViewComicActivity activity;
    public final ArchiveComicSource source;
    public final int pageIndex;
    public final int generation;
    public final String filePath;

    public ComicPageTask(ViewComicActivity activity, ArchiveComicSource source, int pageIndex,
                         int generation, String filePath) {
        this.activity = activity;
        this.source = source;
        this.pageIndex = pageIndex;
        this.generation = generation;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        // Rendering is skipped when the activity is already destroyed, or when loadGeneration has
        // moved past the generation this task was created for.
        if (activity.destroyed || generation != activity.loadGeneration) return;
        Bitmap bitmap = source.getPageBitmap(pageIndex);
        // A null bitmap ends the task silently: nothing is posted and no error is shown.
        if (bitmap == null) return;
        // The argument after source is pageIndex + 1, so page index 0 is handed on as page 1.
        activity.mainHandler.post(new ComicPrintRunnable(activity, pageIndex, filePath, source,
                pageIndex + 1, bitmap));
    }
}
