/*
 * A single Runnable that dispatches on type to one of several deferred UI actions across different
 * activities. payload is cast according to type, so a mismatched pair throws ClassCastException.
 * Type 0 opens this app's system settings page and 1 may load an interstitial ad for the main
 * screen. Type 2 finishes setting up the code viewer, 3 reports markdown content as ready, and any
 * other value starts an ODF document's first render. Each branch rechecks that its activity is
 * alive or its request is current, because the state may have changed before run is called.
 */
package net.telrario.officereader.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.talmelia.highlightjs.HighlightJsView;

import net.telrario.officereader.global.AdmobHelper;

import unnamed.CallbackAdapter;
import unnamed.InterstitialCallback;
import unnamed.MarkdownLoadTask;
import unnamed.OdfLoadRequest;
import unnamed.OdfRenderRunnable;
import unnamed.OdfScriptCallback;
import unnamed.WebViewHelper;

public final class ActivityActionRunnable implements Runnable {
    public final byte type;
    public final Object payload;

    public ActivityActionRunnable(byte type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (type) {
            case 0: {
                BaseActivity activity = (BaseActivity) payload;
                Context context = activity.mContext;
                // The package: URI makes the settings screen open on this app's own details page.
                activity.settingsLauncher.launch(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.parse("package:" + context.getPackageName())), null);
                break;
            }
            case 1: {
                MainActivity activity = (MainActivity) payload;
                // The ad is loaded only if the activity is still active and the option service
                // says an ad is due.
                if (activity.isActivityActive() && activity.optionService.needToShowAd()) {
                    AdmobHelper.loadInterstitialAd(activity, new InterstitialCallback(activity));
                }
                break;
            }
            case 2: {
                CallbackAdapter callback = (CallbackAdapter) payload;
                ViewCodeActivity activity = callback.activity;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    HighlightJsView webView = activity.binding.webView;
                    // The touch listener is attached only once the highlighted content is ready;
                    // then the content is marked ready, the loading view is hidden, and the
                    // content listener is notified.
                    webView.setOnTouchListener(new WebViewTouchListener(activity, webView, (byte) 2));
                    activity.setContentReady(true);
                    activity.showLoadingView(false);
                    activity.contentListener.onContentReady(activity.filePath, activity.binding.webView);
                }
                break;
            }
            case 3: {
                MarkdownLoadTask task = (MarkdownLoadTask) payload;
                ViewMarkDownActivity activity = task.activity;
                // only the latest load may report its content
                if (task.generation == activity.loadGeneration && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.contentListener.onContentReady(activity.filePath, activity.binding.webView);
                }
                break;
            }
            default: {
                OdfLoadRequest task = (OdfLoadRequest) payload;
                ViewOdfActivity activity = task.activity;
                int requestId = task.requestId;
                String filePath = task.filePath;
                // The render starts at most once. A request id or path that is no longer current
                // is ignored. initialRenderStarted is set before the render work, so a second run
                // for the same request does nothing.
                if (activity.isCurrentRequest(requestId, filePath) && !activity.readingOptionsApplied
                        && !activity.initialRenderStarted) {
                    activity.initialRenderStarted = true;
                    // Dark mode comes from the per-file remembered setting and is applied before
                    // rendering starts.
                    activity.applyDarkMode(activity.rememberService.isDarkMode(activity.filePath));
                    OdfRenderRunnable render = new OdfRenderRunnable(activity, requestId, filePath, (byte) 6);
                    // When a pre-render script is needed, render is handed to OdfScriptCallback
                    // with the script's evaluation instead of being run here.
                    if (activity.needsPreRenderScript()) {
                        WebViewHelper.evaluate(activity.binding.webView, ViewOdfActivity.preRenderScript(true),
                                new OdfScriptCallback(activity, requestId, filePath, render));
                    } else {
                        render.run();
                    }
                }
                break;
            }
        }
    }
}
