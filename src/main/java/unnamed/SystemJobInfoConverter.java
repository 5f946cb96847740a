/*
 * Holds a component name for SystemJobService, built once when the object is constructed.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;

import androidx.work.Configuration;
import androidx.work.Logger;
import androidx.work.impl.background.systemjob.SystemJobService;

public final class SystemJobInfoConverter {
    public static final String TAG = Logger.tagWithPrefix("SystemJobInfoConverter");
    public final ComponentName componentName;

    public SystemJobInfoConverter(Context context, Configuration configuration) {
        // Going through the application context ties the component to the app's package rather
        // than to the passed context object.
        Context applicationContext = context.getApplicationContext();
        this.componentName = new ComponentName(applicationContext, SystemJobService.class);
    }

}
