/*
 * Turns long presses and confirmed single taps into state changes for four reader activities,
 * casting target per kind. A long press marks text as selected. For JTD, ODF and UDF, the next
 * single tap clears that mark instead of acting, while HWP ignores taps as long as text is
 * selected. Otherwise a tap toggles the reading chrome or system bars, or, for ODF, asks the page
 * script which link lies under the tap. onSingleTapConfirmed returns true only from the ODF
 * branch, and only after its early checks pass.
 */
package net.telrario.officereader.ui.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import net.telrario.officereader.executors.CopyTextExecutor;

import unnamed.WebViewHelper;

/**
 * Kind 0 serves the JTD viewer, kind 1 the ODF viewer through an OdfTouchListener, kind 8 the HWP
 * viewer through its HwpTouchListener, and any other value the UDF viewer.
 */
public final class ViewerGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final byte kind;
    public final Object target;

    public ViewerGestureListener(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        switch (kind) {
            case 0: { ((ViewJtdActivity) target).isTextSelected = true; return; }
            case 1: {
                OdfTouchListener wrapper = (OdfTouchListener) target;
                ViewOdfActivity activity = wrapper.activity;
                // A long press does nothing until reading options are applied and the viewer is
                // ready for interaction.
                if (!activity.readingOptionsApplied || !activity.isReadyForInteraction()) return;
                super.onLongPress(e);
                activity.isTextSelected = true;
                // For a link, email or phone hit, the hit's extra value is copied; other hit types
                // copy nothing.
                WebView.HitTestResult result = WebViewHelper.getHitTestResult(wrapper.webView);
                if (result != null) {
                    switch (result.getType()) {
                        case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                        case WebView.HitTestResult.EMAIL_TYPE:
                        case WebView.HitTestResult.PHONE_TYPE:
                            new CopyTextExecutor(activity.mContext, result.getExtra()).execute();
                            break;
                    }
                }
                return; }
            case 8: { ((HwpTouchListener) target).activity.isTextSelected = true; return; }
            default: { ((ViewUdfActivity) target).isTextSelected = true; return; }
        }
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        switch (kind) {
            case 0: {
                ViewJtdActivity c = (ViewJtdActivity) target;
                if (c.isTextSelected) c.isTextSelected = false;
                else if (c.documentReady && !c.binding.appbar.searchview.searchShown) c.readingChrome.toggle();
                return false; }
            case 1: {
                OdfTouchListener wrapper = (OdfTouchListener) target;
                ViewOdfActivity activity = wrapper.activity;
                // A tap whose down time equals the tracker's last recorded down time returns false
                // without being handled.
                if (wrapper.slopTracker.lastDownTime == e.getDownTime() || !activity.readingOptionsApplied || !activity.isReadyForInteraction())
                    return false;
                if (activity.isTextSelected) {
                    activity.isTextSelected = false;
                    return true;
                }
                WebView wv = wrapper.webView;
                float x = e.getX(), y = e.getY();
                // The load generation, URL and reading stamp are taken at tap time and passed with
                // the WebView to OdfLinkClickCallback.
                int generation = activity.loadGeneration;
                String msgKey = activity.documentUrl;
                long urlHash = activity.lastReadingStamp;
                float scale = wv.getScale();
                if (!ViewOdfActivity.isValidScale(scale)) return true;
                // Screen coordinates become document coordinates; for example x = 220, paddingLeft
                // = 20 and scale = 2 give docX = 100.
                float docX = (x - wv.getPaddingLeft()) / scale;
                float docY = (y - wv.getPaddingTop()) / scale;
                // A non-finite coordinate still returns true, so the tap is consumed without
                // calling the script.
                if (!Float.isFinite(docX) || !Float.isFinite(docY)) return true;
                // If window.odtLinks is absent, the script yields {kind:'none'} instead of
                // failing.
                WebViewHelper.evaluateJavascript(wv, "JSON.stringify(window.odtLinks ? window.odtLinks.resolveAt("
                                + Float.toString(docX) + "," + Float.toString(docY)
                                + ") : {kind:'none'})",
                        new OdfLinkClickCallback(activity, urlHash, generation, msgKey, wv));
                return true; }
            case 8: {
                ViewHwpActivity c = ((HwpTouchListener) target).activity;
                // A tap on the page shows or hides the bars.
                if (!c.documentReady || c.isTextSelected) return false;
                // The flag is flipped first, so the bar animation and system UI call both use the
                // new state.
                c.systemUiVisible = !c.systemUiVisible;
                c.animateBars(c.systemUiVisible, true);
                if (c.systemUiVisible) c.showSystemUI();
                else c.hideSystemUI();
                return false; }
            default: {
                ViewUdfActivity c = (ViewUdfActivity) target;
                if (c.isTextSelected) c.isTextSelected = false;
                else if (c.contentReady) c.readingChrome.toggle();
                return false; }
        }
    }
}
