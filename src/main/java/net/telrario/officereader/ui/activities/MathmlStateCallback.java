/*
 * Receives a string from a WebView script evaluation for ViewMathmlActivity and acts only on the
 * value true for the document at path. With requireReady false it aborts loading with an error
 * toast and finishes the activity. With requireReady true it refreshes chrome geometry, applies
 * the remembered night mode and then chrome spacing.
 */
package net.telrario.officereader.ui.activities;

import android.webkit.ValueCallback;

import net.telrario.officereader.R;

import unnamed.DispatchRunnable5;
import unnamed.ToastUtils;

public final class MathmlStateCallback implements ValueCallback<String> {
    public final String path;
    public final boolean requireReady;
    public final ViewMathmlActivity activity;

    public MathmlStateCallback(ViewMathmlActivity activity, String path, boolean requireReady) {
        this.activity = activity;
        this.path = path;
        this.requireReady = requireReady;
    }

    @Override
    public void onReceiveValue(String value) {
        // Ignored when a different document is loaded, reading options are already ready, or the
        // script did not yield the string true.
        if (!activity.isDocumentLoaded(path) || activity.readingOptionsReady || !"true".equals(value)) {
            return;
        }
        if (!requireReady) {
            activity.documentLoaded = false;
            activity.showLoadingView(false);
            ToastUtils.showErrorToast(activity, R.string.err_msg_load_file);
            activity.finish();
            return;
        }
        if (activity.readingChrome != null) {
            activity.readingChrome.refreshGeometry();
        }
        activity.applyNightMode(activity.rememberService.isDarkMode(activity.filePath));
        // The follow-up runnable carries the activity and this path into applyChromeSpacing.
        activity.applyChromeSpacing(new DispatchRunnable5(
                activity,
                path,
                (byte) 17
        ));
    }
}
