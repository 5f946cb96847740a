/*
 * Interprets the result of a link-lookup script in the ODF viewer WebView. An external link is
 * opened by the activity, and an internal one is handed back to the page's odtLinks script. When
 * there is no link, the WebView hit test is consulted before the reading chrome is toggled.
 */
package net.telrario.officereader.ui.activities;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.WebViewHelper;

public final class OdfLinkClickCallback implements ValueCallback<String> {

    public final ViewOdfActivity activity;
    public final long loadToken;
    public final int position;
    public final String filePath;
    public final WebView webView;

    public OdfLinkClickCallback(
            ViewOdfActivity activity,
            long loadToken,
            int position,
            String filePath,
            WebView webView) {
        this.activity = activity;
        this.loadToken = loadToken;
        this.position = position;
        this.filePath = filePath;
        this.webView = webView;
    }

    @Override
    public void onReceiveValue(String value) {
        // Comparing loadToken with lastReadingStamp, position and filePath drops a late callback
        // that belongs to an earlier load.
        if (loadToken != activity.lastReadingStamp
                || !activity.isCurrentLoad(position, filePath)
                || !activity.readingOptionsApplied
                || !activity.isReadyForInteraction()
                || activity.isTextSelected) {
            return;
        }

        try {
            // The script result arrives JSON-encoded, so a returned string is quoted and nextValue
            // unwraps it. A null result becomes the text null, which parses to a non-string and
            // returns below.
            Object parsed = new JSONTokener(value == null ? "null" : value).nextValue();
            if (!(parsed instanceof String)) {
                return;
            }

            // The unwrapped string is itself JSON, for example {"kind":"internal","href":"#s2"}.
            // optString gives "" for a missing key, so an unknown or absent kind does nothing.
            JSONObject link = new JSONObject((String) parsed);
            String kind = link.optString("kind");
            String href = link.optString("href");
            if ("external".equals(kind)) {
                activity.openExternalLink(href);
            } else if ("internal".equals(kind)) {
                // JSONObject.quote escapes href into a double-quoted literal. The existence check
                // makes the call a no-op when the page script is absent.
                WebViewHelper.evaluateJavascript(
                        webView,
                        "window.odtLinks && window.odtLinks.activateInternal("
                                + JSONObject.quote(href) + ")",
                        null);
            } else if ("none".equals(kind)) {
                WebView.HitTestResult hitTest = WebViewHelper.getHitTestResult(webView);
                if (hitTest != null && hitTest.getExtra() != null) {
                    String extra = hitTest.getExtra();
                    if (hitTest.getType() == WebView.HitTestResult.EMAIL_TYPE) {
                        // Email and phone extras are bare text, so they are wrapped as mailto: and
                        // tel: URIs. Anchor extras are passed on as they are.
                        extra = Uri.fromParts("mailto", extra, null).toString();
                        activity.openExternalLink(extra);
                        return;
                    } else if (hitTest.getType() == WebView.HitTestResult.PHONE_TYPE) {
                        extra = Uri.fromParts("tel", extra, null).toString();
                        activity.openExternalLink(extra);
                        return;
                    } else if (hitTest.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE
                            || hitTest.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        activity.openExternalLink(extra);
                        return;
                    }
                }
                // A tap on no link toggles the reading chrome unless search is open
                if (!activity.binding.appbar.searchview.isSearchOpen && activity.readingChrome != null) {
                    activity.readingChrome.toggle();
                }
            }
        } catch (JSONException ignored) {
        }
    }
}
