/*
 * Callback told when a bitmap and its pool are ready, or when reset.
 */
package unnamed;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import android.graphics.Bitmap;

public interface ImageCallback {
    void onBitmapReady(BitmapPool pool, Bitmap bitmap);

    void onReset();
}
