// An FB2 page report on the main thread, for the load its bridge was made for: 0 first content shown,
// 1 load failed, 2 cover image, 3 page thumbnail (both data URLs; saved as the file's thumbnail).
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import net.telrario.officereader.tasks.ThumbnailManager;
import net.telrario.officereader.ui.activities.ViewFb2Activity;

public final class Fb2CallbackRunnable implements Runnable {
    public final Fb2JsBridge bridge;
    public final String value;
    public final byte kind;

    public Fb2CallbackRunnable(Fb2JsBridge bridge, String value, byte kind) {
        this.bridge = bridge;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        ViewFb2Activity activity = bridge.activity;
        if (!activity.isStillCurrent(activity.viewerUrl, bridge.source, bridge.loadId)) return;
        switch (kind) {
            case 0:
                activity.documentLoaded = true;
                activity.reportLoadState(activity.viewerUrl, bridge.source, bridge.loadId, true);
                activity.notifyContentReady();
                break;
            case 1:
                activity.showLoadError();
                break;
            default:
                saveThumbnail(activity, bridge.source.file.getPath(), value);
                break;
        }
    }

    /** Decodes "data:image/...;base64,..." off the main thread and stores it for the file list. */
    private static void saveThumbnail(ViewFb2Activity activity, String path, String dataUrl) {
        if (dataUrl == null || dataUrl.indexOf(',') < 0 || dataUrl.length() > 4 * 1024 * 1024) return;
        android.content.Context context = activity.getApplicationContext();
        new Thread(() -> {
            try {
                byte[] bytes = Base64.decode(dataUrl.substring(dataUrl.indexOf(',') + 1), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null) {
                    ThumbnailManager.saveThumbnail(context, bitmap, ThumbnailManager.getThumbnailFilePath(context, path), 320);
                    bitmap.recycle();
                }
            } catch (Exception | OutOfMemoryError ignored) {
            }
        }, "fb2-thumbnail").start();
    }
}
