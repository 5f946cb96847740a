/*
 * Enables or disables an app component through PackageManager, but only when the current state,
 * read by a function the caller supplies, differs from the requested one. Each change is logged
 * under a shared tag. Failures are caught and logged instead of thrown.
 */
package unnamed;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashMap;

public abstract class PackageManagerHelper {
    public static final String TAG;
    public static final HashMap cache;

    static {
        TAG = q64.g("PackageManagerHelper");
        cache = new HashMap();
    }

    /**
     * currentState receives the PackageManager and the component and must return a Boolean; any
     * other result, or an exception, lands in the catch block.
     */
    public static final void setComponentEnabled(PackageManager packageManager, ComponentName componentName, boolean enabled, ey2 currentState) {
        String state = true != enabled ? "disabled" : "enabled";
        String tag = TAG;
        try {
            Object isEnabled = currentState.invoke(packageManager, componentName);
            if (enabled != ((Boolean) isEnabled).booleanValue()) {
                // 1 and 2 are COMPONENT_ENABLED_STATE_ENABLED and
                // COMPONENT_ENABLED_STATE_DISABLED, and the flag 1 is DONT_KILL_APP, so the app
                // keeps running after the change.
                packageManager.setComponentEnabledSetting(componentName, enabled ? 1 : 2, 1);
                q64 logger = q64.d();
                logger.a(tag, componentName.getClassName() + " " + state);
            }
        } catch (Exception e) {
            q64 logger = q64.d();
            String message = ProcessStateHolder.concat(componentName.getClassName(), " could not be ", state);
            // The failure is logged with its stack trace only when the logger's b field is at most
            // 3; otherwise it is dropped without a trace.
            if (logger.b <= 3) {
                Log.d(tag, message, e);
            }
        }
    }
}
