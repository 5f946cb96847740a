/* Told of each activity that image requests are made for, so it can follow that activity's first frame. */
package unnamed;

import android.app.Activity;

public interface FragmentLifecycle {
    void track(Activity activity);

    default void register(Activity activity) {
        track(activity);
    }
}
