package net.telrario.officereader.ui.activities.comic;

import android.graphics.Bitmap;

import java.util.concurrent.Future;

/// A page source for the comic viewer.
public interface ComicSource {
    int getPageCount();
    Bitmap getPageBitmap(int pageIndex);
    Future<?> loadPageAsync(int pageIndex, BitmapSource.PageCallback callback);
    /// Cancels a pending page load; does nothing by default.
    default void cancelLoad(int pageIndex) { }
    /**
     * Releases the source. It does nothing by default, so sources with nothing to free need not
     * override it.
     */
    default void closeSource() { }
}
