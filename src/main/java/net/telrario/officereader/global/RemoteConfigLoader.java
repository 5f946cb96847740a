/*
 * Decides whether to run a ContextRunnable for the given context: it is posted to the main thread
 * only when OptionService.shouldUpdateConfig returns true.
 */
package net.telrario.officereader.global;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.telrario.officereader.services.OptionService;

import unnamed.ContextRunnable;

public final class RemoteConfigLoader {
    public static final RemoteConfigLoader INSTANCE = new RemoteConfigLoader();

    public static final void load(Context context) {
        if (!new OptionService(context).shouldUpdateConfig()) return;

        // Posting through a main-looper Handler makes the runnable run on the main thread at least
        // 10 ms later, even when load is called from another thread; load itself returns at once.
        new Handler(Looper.getMainLooper()).postDelayed(new ContextRunnable(context, (byte) 7), 10L);
    }
}
