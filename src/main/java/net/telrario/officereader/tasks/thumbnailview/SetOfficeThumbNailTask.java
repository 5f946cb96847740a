/*
 * Produces a thumbnail for one page of a word-processing or presentation document and shows it in
 * an ImageView. doInBackground first tries the per-page disk cache, otherwise asks the document
 * controller to render the page, writes that image to the cache, and returns it scaled to the
 * target size. onPostExecute then sets the result on the view.
 */
package net.telrario.officereader.tasks.thumbnailview;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import net.telrario.office.pg.control.PGControl;
import net.telrario.office.system.Controllable;
import net.telrario.office.wp.control.WPControl;
import net.telrario.officereader.tasks.ThumbnailManager;

import unnamed.BitmapDecoder;
import unnamed.CancellableTask;
import unnamed.ErrorLogger;
import unnamed.StringUtils2;

public class SetOfficeThumbNailTask extends CancellableTask {

    public final Context context;
    public final String path;
    public final Controllable controllable;
    public final int pageIndex;
    public final ImageView imageView;

    public SetOfficeThumbNailTask(Context context, String path, Controllable controllable, int page, ImageView imageView) {
        this.context = context;
        this.path = path;
        this.controllable = controllable;
        pageIndex = page;
        this.imageView = imageView;
    }

    public Bitmap doInBackground(String... params) {

        try {

            if (isCancelled()) return null;

            int maxSize = ThumbnailManager.getTargetPixelSize(context, 320);
            // A non-positive target size means there is nothing to render at.
            if (maxSize <= 0) return null;

            String filePath = ThumbnailViewFileCacheManager.getCacheFileName(context, path, pageIndex);

            boolean isCacheExist = ThumbnailViewFileCacheManager.isCacheFileExist(context, path, pageIndex);
            if (isCacheExist) {
                Bitmap bitmap = BitmapDecoder.decodeFile(filePath, maxSize, Bitmap.Config.ARGB_8888);
                // A cache file that fails to decode falls through to a fresh render.
                if (bitmap != null) return bitmap;
            }
            Bitmap sourceBitmap = null;
            // The two type checks are independent; any other controller leaves sourceBitmap null
            // and no thumbnail is produced.
            if (controllable instanceof WPControl) {
                sourceBitmap = ((WPControl) controllable).getPageImage(pageIndex);
            }
            if (controllable instanceof PGControl) {
                sourceBitmap = ((PGControl) controllable).slideToImage(pageIndex);
            }


            if (sourceBitmap == null) return null;

            // The cache is written before scaling, so later runs find it and skip rendering.
            ThumbnailManager.saveThumbnailToExternalDirectory(context, sourceBitmap, filePath, 320);
            return BitmapDecoder.scaleToSize(sourceBitmap, maxSize);

        } catch (Exception | OutOfMemoryError e) {
            ErrorLogger.logException(e);
            return null;
        }
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Generic entry point; the params are cast but never read.
        return doInBackground((String[]) params);
    }


    public void onPostExecute(Bitmap bitmap) {
        // A null result or missing view leaves the view unchanged.
        if (StringUtils2.isAnyNull(context, imageView)
                || null == bitmap) return;

        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onPostExecute(Object result) {
        onPostExecute((Bitmap) result);
    }
}
