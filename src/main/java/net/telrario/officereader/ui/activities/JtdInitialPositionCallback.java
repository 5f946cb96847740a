/*
 * Handles the WebView's reply to setting the initial position of a JTD document in
 * ViewJtdActivity. On "true" it enables the controls, hides the loading view, records the file as
 * recent and requests a thumbnail. On any other reply it reports a load failure.
 */
package net.telrario.officereader.ui.activities;

import android.webkit.ValueCallback;

import java.io.IOException;

import net.telrario.officereader.executors.AddRecentItemExecutor;

import unnamed.JtdNativeBridge;

public final class JtdInitialPositionCallback implements ValueCallback
{
    public final JtdNativeBridge holder;
    public final int pageIndex;

    public JtdInitialPositionCallback(JtdNativeBridge h, int index)
    {
        holder = h;
        pageIndex = index;
    }

    @Override
    public void onReceiveValue(Object result)
    {
        String r = (String) result;
        ViewJtdActivity activity = holder.activity;

        // pageIndex identifies the load that issued this callback. Replies for an older load, or
        // replies after a failure was already reported, are dropped.
        if (!activity.isLoadCurrent(pageIndex) || activity.failureReported) return;

        // pendingScroll is cleared before the result check, so neither outcome leaves it set.
        activity.pendingScroll = false;
        if (!"true".equals(r))
        {
            activity.reportLoadFailure(new IOException("jtd_initial_position"));
            return;
        }

        activity.setControlsEnabled(true);
        activity.showLoadingView(false);

        new AddRecentItemExecutor(activity, activity.filePath).execute();

        if (activity.thumbnailCache != null) activity.thumbnailCache.request(activity.binding.webView);
    }
}
