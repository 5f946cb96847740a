/*
 * Receives a document's loaded companion resources and starts a web-based viewer with them: the
 * notebook branch when kind is IPYNB, the Markdown branch otherwise. Each branch registers a
 * JavaScript bridge tied to the current generation and turns off WebView's automatic darkening
 * where supported. It then loads a bundled viewer page with the night-mode flag, a hex background
 * color, and the resource source and missing handler. An IOException from the load hides the
 * loading view, shows an error toast and finishes the activity. Only the Markdown branch also
 * paints the view's background, records a recent item and posts a delayed follow-up runnable.
 */
package net.telrario.officereader.ui.activities;

import android.webkit.WebSettings;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.function.Consumer;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.AddRecentItemExecutor;
import net.telrario.officereader.utils.DocumentCompanionResources;

import unnamed.ToastHelper;
import unnamed.ViewerRunnable;
import androidx.webkit.WebViewFeature;
import unnamed.MarkdownBridge;
import unnamed.WebViewHelper;
import unnamed.ThumbnailReadyBridge;
import unnamed.WebSettingsCompat;

public final class DocumentResourcesConsumer implements Consumer {
    static final byte IPYNB = 0;
    /**
     * Any value other than IPYNB takes the Markdown branch, so the held activity must be a
     * ViewMarkDownActivity there or the cast fails.
     */
    public final byte kind;
    public final BaseViewerActivity activity;

    public DocumentResourcesConsumer(BaseViewerActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void accept(Object resources) {
        switch (kind) {
            case IPYNB -> {
                ViewIpynbActivity activity = (ViewIpynbActivity) this.activity;
                DocumentCompanionResources.Resources assets = (DocumentCompanionResources.Resources) resources;
                // Captured before loading and passed to the bridge, tying its callbacks to this
                // load.
                int loadGeneration = activity.loadGeneration;
                // A negative value means no position was requested, so the remembered position is
                // used, clamped to at least 0.
                if (activity.pendingScrollY < 0) {
                    activity.pendingScrollY = Math.max(0, activity.rememberService.getReadingDocPageNumber(activity.filePath));
                }
                activity.binding.webView.addJavascriptInterface(new ThumbnailReadyBridge(activity, loadGeneration), "ThumbnailReadyBridge");
                activity.showLoadingView(true);
                // Native darkening is turned off because the viewer page receives its own
                // night-mode flag and background color.
                if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) WebSettingsCompat.setAlgorithmicDarkeningAllowed(activity.binding.webView.getSettings(), false);
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) WebSettingsCompat.setForceDark(activity.binding.webView.getSettings(), WebSettings.FORCE_DARK_OFF);
                boolean nightMode = activity.rememberService.isDarkMode(activity.filePath);
                // Masking with 0xFFFFFF drops the alpha byte, so 0xFF202124 is formatted as
                // #202124; Locale.US keeps the digits ASCII.
                String backgroundColor = String.format(Locale.US, "#%06X", activity.backgroundColorFor(true) & 0xFFFFFF);
                try {
                    WebViewHelper.loadAssetViewer(
                            activity.binding.webView,
                            new File(activity.filePath),
                            "ipynb_viewer",
                            nightMode,
                            backgroundColor,
                            assets.source,
                            assets.onMissing
                    );
                } catch (IOException e) {
                    // The notebook branch records no recent item, whether loading succeeds or
                    // fails.
                    activity.showLoadingView(false);
                    ToastHelper.showActivityToast(activity, R.string.err_msg_load_file);
                    activity.finish();
                }
            }
            default -> {
                ViewMarkDownActivity activity = (ViewMarkDownActivity) this.activity;
                DocumentCompanionResources.Resources assets = (DocumentCompanionResources.Resources) resources;
                activity.binding.webView.addJavascriptInterface(new MarkdownBridge(activity, activity.webViewGeneration), "MarkdownBridge");
                if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) WebSettingsCompat.setAlgorithmicDarkeningAllowed(activity.binding.webView.getSettings(), false);
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) WebSettingsCompat.setForceDark(activity.binding.webView.getSettings(), WebSettings.FORCE_DARK_OFF);
                activity.showLoadingView(true);
                boolean nightMode = activity.rememberService.isDarkMode(activity.filePath);
                String backgroundColor = String.format(Locale.US, "#%06X", activity.getNightBackgroundColor(true) & 0xFFFFFF);
                // The page's color string is always computed with true, while the native view is
                // painted for the actual mode.
                activity.binding.webView.setBackgroundColor(activity.getNightBackgroundColor(nightMode));
                try {
                    WebViewHelper.loadAssetViewer(
                            activity.binding.webView,
                            new File(activity.filePath),
                            "md_viewer",
                            nightMode,
                            backgroundColor,
                            assets.source,
                            assets.onMissing
                    );
                } catch (IOException e) {
                    activity.showLoadingView(false);
                    ToastHelper.showActivityToast(activity, R.string.err_msg_load_file);
                    activity.finish();
                    // Returns so a failed load is neither added to recents nor followed by the
                    // delayed runnable.
                    return;
                }
                new AddRecentItemExecutor(activity, activity.filePath).execute();
                // Posted through the web view with a 1000 ms delay, after the load has been
                // started.
                WebViewHelper.postDelayed(activity.binding.webView, new ViewerRunnable(activity, (byte) 2), 1000L);
            }
        }
    }
}
