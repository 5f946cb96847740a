package unnamed;

import android.graphics.Bitmap;

public interface ImageCallback {
    void onBitmapReady(BitmapPool pool, Bitmap bitmap);

    void onReset();
}
