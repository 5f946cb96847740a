/*
 * Renders a thumbnail of a WebView's current content and stores it in the thumbnail caches, unless
 * a cached file for the URL already exists. The work runs on a background thread, which waits a
 * fixed delay, hands the drawing to the main thread through a FutureTask, and blocks until the
 * bitmap comes back. The result is true when the thumbnail was already cached or was captured,
 * false when any step throws, and null when the URL is empty; onPostExecute does nothing with it.
 */
package net.telrario.officereader.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import net.telrario.advancedasynctask.AdvancedAsyncTask;
import com.ralderen.utils.LogUtil;
import com.ralderen.utils.ObjectUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class GenerateWebViewThumbnailTask extends AdvancedAsyncTask<String, Void, Boolean> {
    private final Context context;
    private String cacheFilePath;
    private final String url;
    private final WebView webView;
    /**
     * Fixed three-second wait, taken on the background thread before the capture.
     */
    private final long sleepMillis = 3000;

    public GenerateWebViewThumbnailTask(final Context context, final String url, final WebView webView) {
        this.context = context;
        this.webView = webView;
        this.url = url;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        if(ObjectUtil.isEmpty(url)) {
            return null;
        }

        try {
            // Set before the existence check, so the field holds the path even when capture is
            // skipped.
            cacheFilePath = ThumbnailCacheFileManager.getCacheFilePath(context, url);
            if(ThumbnailCacheFileManager.isCacheFileExist(context, url)) {
                return true;
            }

            Thread.sleep(sleepMillis);

            FutureTask<Bitmap> capture = new FutureTask<Bitmap>(new Callable<Bitmap>() {
                @Override
                public Bitmap call() {
                    Bitmap bitmap = Bitmap.createBitmap(webView.getMeasuredWidth(), webView.getMeasuredHeight(), Bitmap.Config.RGB_565);
                    Canvas c = new Canvas(bitmap);
                    webView.draw(c);
                    return bitmap;
                }
            });
            // WebView drawing has to run on the main thread, and capture.get() blocks this worker
            // until the posted task has run. A zero measured width or height makes createBitmap
            // throw; get() passes that on wrapped, the catch below handles it, and the result is
            // false.
            new Handler(Looper.getMainLooper()).post(capture);
            Bitmap image = capture.get();

            if(image != null) {
                ThumbNailCacheManager.put(cacheFilePath, image);
                ThumbNailCacheManager.saveThumbnail(context, image, cacheFilePath, 180);
            }

            return true;
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return false;
    }

    @Override
    protected void onPostExecute(final Boolean isSuccess) {
    }
}
