// Watches whether the camera or microphone app ops are active (b the context, c the executor for the callbacks).
package dramerex;

import android.content.Context;

import java.util.concurrent.Executor;

public final class AppOpsWatcher {
    public static final String[] h = {"android:camera", "android:record_audio"};
    public final Context b;
    public final Executor c;
    public volatile boolean active;

    public AppOpsWatcher(Context b, Executor c) {
        this.b = b;
        this.c = c;
    }
}
