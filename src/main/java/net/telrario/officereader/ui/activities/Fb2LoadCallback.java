/*
 * Receives the JavaScript result of an FB2 load in ViewFb2Activity and decides whether to show the
 * document. Each callback captures the filePath, source and position of its own load.
 * isStillCurrent is checked when the result arrives and again after styling, so a stale load never
 * displays over a newer one.
 */
package net.telrario.officereader.ui.activities;

import android.webkit.ValueCallback;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.epub.Fb2DocumentSource;

import unnamed.DispatchTask;
import unnamed.ToastHelper;

public final class Fb2LoadCallback implements ValueCallback
{
    public final ViewFb2Activity activity;
    public final String filePath;
    public final Fb2DocumentSource source;
    public final int position;
    public final boolean contentLoaded;

    public Fb2LoadCallback(ViewFb2Activity activity, String filePath, Fb2DocumentSource source,
                    int position, boolean contentLoaded)
    {
        this.activity = activity;
        this.filePath = filePath;
        this.source = source;
        this.position = position;
        this.contentLoaded = contentLoaded;
    }

    @Override
    public void onReceiveValue(Object value)
    {
        String loaded = (String) value;
        // Ignores the value if this load has been superseded, if content is already shown, or if
        // the script did not report the string "true".
        if (!activity.isStillCurrent(filePath, source, position)
            || activity.contentReady
            || !"true".equals(loaded)) return;
        // contentLoaded was fixed when the callback was built. When it is false, the loading view
        // is hidden and an error message is shown instead of the content.
        if (!contentLoaded)
        {
            activity.showLoadingView(false);
            ToastHelper.showMessage(activity, R.string.err_msg_load_file);
            return;
        }

        // Night mode follows the remembered per-file setting. The reading style is applied with a
        // callback, and the content is shown only from inside that callback.
        activity.applyNightMode(activity.rememberService.isDarkMode(activity.filePath));
        activity.applyReadingStyle(() -> {
            // Styled: the content is shown if this load is still the current one.
            if (!activity.isStillCurrent(filePath, source, position)) return;
            activity.pendingShow = true;
            activity.onDocumentRendered();
        });
    }
}
