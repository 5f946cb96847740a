package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;

import java.util.concurrent.CountDownLatch;

import net.telrario.officereader.tasks.CreateWebViewThumbnailTask;

// Runs on the WebView's thread: draws the visible page into a bitmap (scaled down to 320 px wide
// when the task asks for thumbnail size) and hands it to the waiting task. A bitmap that arrives
// after the task gave up waiting is recycled.
public final class CaptureRunnable implements Runnable {
    public final CreateWebViewThumbnailTask task;
    public final Object lock;
    public final boolean[] cancelledByTimeout;
    public final Bitmap[] result;
    public final CountDownLatch latch;
    public final byte kind;

    public CaptureRunnable(CreateWebViewThumbnailTask task, Object lock, boolean[] cancelledByTimeout, Bitmap[] result,
                           CountDownLatch latch, byte kind) {
        this.task = task;
        this.lock = lock;
        this.cancelledByTimeout = cancelledByTimeout;
        this.result = result;
        this.latch = latch;
        this.kind = kind;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            WebView webView = task.webView;
            int width = webView.getWidth();
            int height = webView.getHeight();
            if (width > 0 && height > 0 && WebViewHelper.isAlive(webView)) {
                float scale = task.captureAtThumbnailSize && width > 320 ? 320f / width : 1f;
                bitmap = Bitmap.createBitmap(Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.scale(scale, scale);
                canvas.translate(-webView.getScrollX(), -webView.getScrollY());
                webView.draw(canvas);
            }
        } catch (RuntimeException | OutOfMemoryError e) {
            ErrorLogger.log(e);
            bitmap = null;
        }
        synchronized (lock) {
            if (cancelledByTimeout[0]) {
                if (bitmap != null) bitmap.recycle();
            } else {
                result[0] = bitmap;
            }
        }
        latch.countDown();
    }
}
