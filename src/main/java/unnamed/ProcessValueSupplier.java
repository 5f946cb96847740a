// Lazily computes a ProcessMetadataProvider value: kind 0 the current process name, kind 1 a new session id.
package unnamed;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import java.util.List;
import java.util.UUID;
import kotlin.jvm.functions.Function0;

/**
 * Each invoke call computes its value again, so kind 1 gives a different random UUID string on
 * every call.
 */
public final class ProcessValueSupplier implements Function0 {
    public final ProcessMetadataProvider provider;
    public final byte kind;

    public ProcessValueSupplier(ProcessMetadataProvider provider, byte kind) {
        this.provider = provider;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        // Any kind other than 1 falls through to the process name lookup below.
        if (kind == 1) return UUID.randomUUID().toString();
        // From API 28 the platform reports the process name directly, with no service lookup.
        if (Build.VERSION.SDK_INT >= 28) return Application.getProcessName();
        ActivityManager manager = (ActivityManager) provider.context.getSystemService(Context.ACTIVITY_SERVICE);
        // Before API 28 the name is found by matching provider.pid against the running processes;
        // a missing service or a null list skips the search.
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == provider.pid) return info.processName;
            }
        }
        // Used when no running process has provider.pid: the package name, which is an app's
        // default process name.
        return provider.context.getPackageName();
    }
}
