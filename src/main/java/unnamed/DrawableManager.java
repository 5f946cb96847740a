/* Loads drawables, vector and animated-vector ones included, through AppCompat's resources. */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

public final class DrawableManager {
    /**
     * Created on the first get() call; the synchronized method keeps two threads that call it at
     * the same moment from each creating an instance.
     */
    private static DrawableManager instance;

    public static synchronized DrawableManager get() {
        if (instance == null) {
            instance = new DrawableManager();
        }
        return instance;
    }

    /**
     * Holds no state of its own, so the result depends only on the context and resource id passed
     * in.
     */
    public final Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }
}
