// View helpers under the name the home screen and the conversion dialog use (the work is ThemeUtils').
package unnamed;

import android.view.View;

import java.util.WeakHashMap;

public final class ViewCompat {
    public static final WeakHashMap<View, Object> animatorMap = ThemeUtils.viewMap;

    private ViewCompat() {
    }

    public static void setTitle(View view, CharSequence title) {
        ThemeUtils.setPaneTitle(view, title);
    }
}
