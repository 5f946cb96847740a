/*
 * Closes the hosting activity when the search view closes and ignores every other search-view
 * callback.
 */
package net.telrario.officereader.ui.activities.search;

import android.app.Activity;

import unnamed.SearchViewListener;

public class SimpleSearchViewExtListenerImpl implements SearchViewListener {
    public final Activity activity;

    public SimpleSearchViewExtListenerImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSearchViewClosed() {
        final Activity activity = this.activity;
        // A null activity makes closing do nothing.
        if (activity != null) {
            activity.finish();
        }
    }

    public void onSearchViewClosedAnimation() {}

    @Override
    public void onSearchViewShown() {}

    @Override
    public void onSearchViewShownAnimation() {}
}
