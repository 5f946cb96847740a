// Kind 28: decodes an XDW page thumbnail's data URL off the UI thread and delivers it on the loader's handler.
// Kind 8: the text print adapter's queued step (first: its task, second: the step), run on its worker.
// Kind 14: the end of the HWP viewer's bar-hiding slide: the buttons and the navigation-bar background leave the layout.
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;

import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.impl.XdwThumbnailLoader;

public final class ConfirmRunnable implements Runnable {
    public final Object target;
    public final Object first;
    public final Object second;
    public final byte kind;

    public ConfirmRunnable(Object target, Object first, Object second, byte kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 8) {
            ((Runnable) second).run();
            return;
        }
        if (kind == 14) {
            ViewHwpActivity activity = (ViewHwpActivity) target;
            // Only when the bars are still meant to be hidden; a show since then keeps them.
            if (!activity.systemUiVisible && !activity.isFinishing()) {
                ((View) first).setVisibility(View.GONE);
                activity.updateButtonsMargin(false);
                activity.updateNavBarBackground(false);
            }
            return;
        }
        XdwThumbnailLoader loader = (XdwThumbnailLoader) target;
        String dataUrl = (String) first;
        ThumbnailRequest request = (ThumbnailRequest) second;
        Bitmap bitmap = null;
        try {
            // "data:image/png;base64,...": only the part after the comma is the image.
            byte[] bytes = Base64.decode(dataUrl.substring(dataUrl.indexOf(',') + 1), Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (RuntimeException | OutOfMemoryError ignored) {
        }
        Bitmap result = bitmap;
        loader.handler.post(() -> loader.deliver(request, result));
    }
}
