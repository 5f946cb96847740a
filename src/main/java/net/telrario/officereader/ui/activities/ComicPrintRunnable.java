/*
 * Prints one already-rendered comic page bitmap when run. It prints only if the reader is still
 * active, the same page of the same file is current, printing is ready, and the activity still
 * holds the page source from when the task was created. The job name is built from the page
 * number, so page 7 gives "comic_7".
 */
package net.telrario.officereader.ui.activities;

import android.graphics.Bitmap;

import net.telrario.officereader.utils.PrintUtils;

import unnamed.ArchiveComicSource;

public final class ComicPrintRunnable implements Runnable {
    public final ViewComicActivity activity;
    public final int pageIndex;
    public final String filePath;
    /**
     * Compared by reference with activity.pageSource in run.
     */
    public final ArchiveComicSource binding;
    public final int pageNumber;
    public final Bitmap bitmap;

    public ComicPrintRunnable(ViewComicActivity activity, int pageIndex, String filePath, ArchiveComicSource binding,
                              int pageNumber, Bitmap bitmap) {
        this.activity = activity;
        this.pageIndex = pageIndex;
        this.filePath = filePath;
        this.binding = binding;
        this.pageNumber = pageNumber;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (activity.isActiveForInteraction() && activity.getComicCurrentPage() == pageIndex && filePath.equals(activity.filePath) && activity.documentReady
                && activity.comicSource == binding) {
            PrintUtils.printBitmap(activity.primaryBaseActivity, "comic_" + pageNumber, bitmap);
        }
    }
}
