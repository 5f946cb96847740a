/* Starts app-wide work for a context on the main thread: 0 the ad SDK, 3 the temp-file sweep, 7 the remote config fetch. */
package unnamed;

import android.content.Context;

import net.telrario.officereader.global.AdmobHelper;
import net.telrario.officereader.global.AppRemoteConfigLoader;
import net.telrario.officereader.tasks.ClearTempFilesTask;

public final class ContextRunnable implements Runnable {
    public final Context context;
    public final byte kind;

    public ContextRunnable(Context context, byte kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // The caller already took the start flag; hand the start to the helper.
                AdmobHelper.initStarted.set(false);
                AdmobHelper.initAdmobAd(context);
                return;
            case 3:
                AsyncTaskRunner.execute(new ClearTempFilesTask(context));
                return;
            default:
                AppRemoteConfigLoader.loadConfig(context);
        }
    }
}
