// Watches whether the camera or microphone app ops are active (context, and executor for the callbacks).
package dramerex;

import android.content.Context;

import java.util.concurrent.Executor;

public final class AppOpsWatcher {
    public static final String[] WATCHED_OPS = {"android:camera", "android:record_audio"};
    public final Context context;
    public final Executor executor;
    public volatile boolean active;

    public AppOpsWatcher(Context context, Executor executor) {
        this.context = context;
        this.executor = executor;
    }
}
