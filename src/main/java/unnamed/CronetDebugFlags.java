/*
 * Reads the debug.cronet.trace_netlog system property once, resolves it to a Cronet netlog capture
 * mode and caches the mode in a static field for later calls. The four recognised strings map to 0
 * through 3, and anything else logs a warning and becomes 0. A nonzero mode survives only when the
 * build type is userdebug or eng or the app carries FLAG_DEBUGGABLE, and that check is cached
 * separately in debuggable. For example, "include_sensitive" on a user build of a non-debuggable
 * app gives 2, then a warning, then 0.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import net.telrario.officereader.OfficeApp;

public abstract class CronetDebugFlags {

    /**
     * Null until the first call. After that it holds the resolved mode and the property is not
     * read again.
     */
    public static Integer traceNetlogMode;

    /**
     * Null until a nonzero mode first needs the debuggability check.
     */
    public static Boolean debuggable;

    public static int getTraceNetlogMode() {
        if (traceNetlogMode == null) {
            // This local shadows the static field, so the field has to be written explicitly
            // before returning.
            int traceNetlogMode;
            // A missing property falls back to "heavily_redacted", which maps to 0.
            String traceNetlogModeStr =
                    SystemProperties.get(
                            "debug.cronet.trace_netlog", "heavily_redacted");
            if (traceNetlogModeStr.equals("heavily_redacted")) {
                traceNetlogMode = 0;
            } else if (traceNetlogModeStr.equals("on")) {
                traceNetlogMode = 1;
            } else if (traceNetlogModeStr.equals("include_sensitive")) {
                traceNetlogMode = 2;
            } else if (traceNetlogModeStr.equals("everything")) {
                traceNetlogMode = 3;
            } else {
                Log.w(
                        "cn_DebugFlags",
                        "Unknown value for debug.cronet.trace_netlog system property, ignoring: "
                                + traceNetlogModeStr);

                traceNetlogMode = 0;
            }

            if (traceNetlogMode > 0) {
                // A capture mode is honoured only on debuggable devices or apps.
                if (debuggable == null) {
                    String type = Build.TYPE;
                    debuggable =
                            type.equals("userdebug")
                                    || type.equals("eng")
                                    || (OfficeApp.instance.getApplicationInfo().flags
                                    & ApplicationInfo.FLAG_DEBUGGABLE)
                                    != 0;
                }
                if (!debuggable) {
                    Log.w(
                            "cn_DebugFlags",
                            "Ignoring requested Cronet trace netlog capture mode"
                                    + " (debug.cronet.trace_netlog="
                                    + traceNetlogModeStr
                                    + ") because neither the device nor app are debuggable");
                    traceNetlogMode = 0;
                }
            }
            CronetDebugFlags.traceNetlogMode = traceNetlogMode;
        }
        // Here the name refers to the static field again, unboxed from the cached Integer.
        return traceNetlogMode;
    }
}
