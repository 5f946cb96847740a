/*
 * Watches activity lifecycles for one print adapter and cancels it when the adapter's own activity
 * is destroyed; every other callback does nothing.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import net.telrario.officereader.ui.adapters.PrintPDFDocumentAdapter;

/** Ends a PDF print job when the activity that started it is destroyed. */
public final class ScionContext implements Application.ActivityLifecycleCallbacks {
    public final byte kind;
    public final PrintPDFDocumentAdapter adapter;

    public ScionContext(byte kind, PrintPDFDocumentAdapter adapter) {
        this.kind = kind;
        this.adapter = adapter;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // This is an identity check against the adapter's stored reference. If that reference is
        // empty, get gives null, which never equals the destroyed activity, so nothing is
        // cancelled.
        if (activity == adapter.activityRef.get()) adapter.cancel();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
