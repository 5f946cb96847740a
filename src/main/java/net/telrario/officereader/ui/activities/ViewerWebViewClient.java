/*
 * Handles WebView events for two viewers chosen by mode: the cloud viewer (MODE_CLOUD) and the
 * local HTML preview (MODE_HTML). Each callback casts activity to the concrete activity for its
 * mode, so the mode passed in must match the activity type or a ClassCastException follows.
 * HTML-mode callbacks ignore events from any WebView other than the activity's bound webView, and
 * they stop once the activity is finishing or destroyed.
 */
package net.telrario.officereader.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.telrario.officereader.executors.OpenInWebExecutor;

import unnamed.DispatchRunnable5;
import unnamed.StringUtils2;

/**
 * WebViewClient shared by ViewCloudFilesActivity (cloud Google Docs viewer)
 * and ViewHtmlActivity (local HTML preview).
 */
public final class ViewerWebViewClient extends WebViewClient {

    /**
     * shouldOverrideUrlLoading, onPageStarted and onPageFinished treat any value other than
     * MODE_CLOUD as the HTML case, while onScaleChanged acts only for exactly MODE_HTML.
     */
    private static final byte MODE_CLOUD = 0;
    private static final byte MODE_HTML = 1;

    /** Callback mode selector: cloud Google Docs viewer (0) or local HTML preview. */
    public final byte mode;
    /** Reference to the activity that owns this client. */
    public final BaseViewerActivity activity;

    /**
     * @param activity the activity that owns this client
     * @param mode the callback mode
     */
    public ViewerWebViewClient(final BaseViewerActivity activity, final byte mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // In HTML mode every navigation request is consumed, so links never load inside the
        // preview.
        if (mode != MODE_CLOUD) {
            return true;
        }
        final ViewCloudFilesActivity webViewActivity = (ViewCloudFilesActivity) activity;
        if (view != null && request != null && request.getUrl() != null) {
            final String urlPath = request.getUrl().toString();
            // A link into the image viewer path opens ViewCloudOfficeActivity with a viewer URL
            // rebuilt from the activity's currentUrl, not from the clicked link.
            if (urlPath.startsWith("https://docs.google.com/viewerng/")) {
                final String imageViewerUrl = ViewCloudFilesActivity.buildViewerUrl(webViewActivity.fileUrl, true);
                final Intent intent = new Intent(webViewActivity, ViewCloudOfficeActivity.class);
                intent.putExtra("fileUrl", imageViewerUrl);
                webViewActivity.startActivity(intent);
                return true;
            }
            // Links outside the viewer go to OpenInWebExecutor and are kept out of this WebView.
            if (!urlPath.startsWith("https://docs.google.com/viewer")) {
                new OpenInWebExecutor(webViewActivity.mContext, urlPath).execute();
                return true;
            }
        }
        // Other viewer URLs, and requests with a null view, request or URL, fall through to the
        // default handling.
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mode != MODE_CLOUD) {
            ViewHtmlActivity viewHtmlActivity = (ViewHtmlActivity) activity;
            if (viewHtmlActivity.isFinishing() || viewHtmlActivity.isDestroyed()) return;
            if (view == viewHtmlActivity.binding.webView) {
                // Conversion is switched off while the preview page loads.
                viewHtmlActivity.setConversionEnabled(false);
            }
        } else {
            final ViewCloudFilesActivity cloudActivity = (ViewCloudFilesActivity) activity;
            // Cloud mode marks the UI inactive and resets scroll tracking at every page start.
            cloudActivity.visible = false;
            cloudActivity.resetScrollState();
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        if (mode != MODE_CLOUD) {
            super.onPageFinished(view, url);
            ViewHtmlActivity viewHtmlActivity = (ViewHtmlActivity) activity;

            if (viewHtmlActivity.isFinishing() || viewHtmlActivity.isDestroyed()) return;
            if (view == viewHtmlActivity.binding.webView) {
                if (StringUtils2.hasText(viewHtmlActivity.filePath)) {
                    // Night mode is applied again from the stored per-file setting after each
                    // load, but only when StringUtils2.hasText accepts filePath.
                    boolean isNightMode = viewHtmlActivity.rememberService.isDarkMode(viewHtmlActivity.filePath);
                    viewHtmlActivity.applyNightMode(isNightMode);
                }
                // Reading style is applied last, with a DispatchRunnable5 bound to the activity's page callback and
                // view.
                viewHtmlActivity.applyReadingStyle(new DispatchRunnable5(new HtmlPageCallback(viewHtmlActivity), view, (byte) 13));
            }
        } else {
            super.onPageFinished(view, url);
            ViewCloudFilesActivity cloudActivity = (ViewCloudFilesActivity) activity;

            // Reload when the viewer came back with an empty page
            if (cloudActivity.isUsable() && "".equals(view.getTitle())) {
                view.reload();
            }
        }
    }

    @Override
    public final void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        // Only the HTML preview relayouts on zoom; cloud pages keep their layout.
        if (mode != MODE_HTML) {
            return;
        }

        ViewHtmlActivity viewHtmlActivity = (ViewHtmlActivity) activity;
        if (viewHtmlActivity.isFinishing() || viewHtmlActivity.isDestroyed()) return;
        if (view == viewHtmlActivity.binding.webView) {
            viewHtmlActivity.updateWebViewLayout();
        }
    }
}
