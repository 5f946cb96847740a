package net.telrario.officereader.ui.activities;

import android.webkit.ValueCallback;

import net.telrario.officereader.R;

import unnamed.ToastHelper;

/**
 * The MathML page's state answer. First attempt ("ready?"): yes enables the reading options, no
 * asks whether it failed. Later attempt ("failed?"): yes reports the load error and closes the
 * viewer, no asks for readiness again a moment later.
 */
public final class HtmlScriptResultCallback implements ValueCallback<String> {
    private static final long RETRY_MILLIS = 250L;
    public final ViewMathmlActivity activity;
    public final String url;
    public final boolean firstAttempt;

    public HtmlScriptResultCallback(ViewMathmlActivity activity, String url, boolean firstAttempt) {
        this.activity = activity;
        this.url = url;
        this.firstAttempt = firstAttempt;
    }

    @Override
    public void onReceiveValue(String value) {
        ViewMathmlActivity a = activity;
        if (a.isFinishing() || a.isDestroyed()) {
            return;
        }
        boolean yes = "true".equals(value);
        if (firstAttempt) {
            if (yes) {
                a.setConvertPrintEnabled(true);
                a.showLoadingView(false);
            } else {
                a.awaitMathmlState(url, false);
            }
        } else if (yes) {
            ToastHelper.showToast(a.mContext, R.string.err_msg_load_file);
            a.finish();
        } else {
            a.mainHandler.postDelayed(() -> a.awaitMathmlState(url, true), RETRY_MILLIS);
        }
    }
}
