/*
 * Immutable pair that keeps an Activity together with a Context, both set once by the constructor.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public final class ActivityContextHolder {
    public final Activity activity;
    public final Context context;

    public ActivityContextHolder(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }
}
