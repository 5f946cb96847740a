/*
 * The callbacks hold one print session and a weak set seeded with the activity that started it.
 * When a destruction event removes the last activity in the set, the session is closed. Every
 * other lifecycle event is a no-op.
 */
package net.telrario.officereader.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

// Closes a WebView print session when the activity that started it is destroyed, so that a print
// left unfinished does not block the next one.
public final class PrintSessionLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public final PrintUtils.WebViewPrintSession session;
    /**
     * Backed by a WeakHashMap, so membership in the set does not keep an activity alive.
     */
    public final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<>());

    public PrintSessionLifecycleCallbacks(PrintUtils.WebViewPrintSession session, Activity activity) {
        this.session = session;
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // remove returns false for an activity that is not in the set, so destroying an unrelated
        // activity never closes the session. With only the starting activity added, its own
        // destruction closes the session.
        if (activities.remove(activity) && activities.isEmpty()) session.close();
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
