/*
 * A nested-scrolling WebView that, on construction, calls WebViewHelper.setClient with null and
 * loads the MathML viewer page bundled in the app's assets.
 */
package net.telrario.common.views;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.WebViewHelper;

public class NestedScrollMathmlWebView extends NestedScrollWebView {
    public NestedScrollMathmlWebView(final Context context) {
        this(context, null);
    }

    public NestedScrollMathmlWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        WebViewHelper.setClient(this, null);
        this.loadUrl("file:///android_asset/mathml_viewer/index.html");
    }
}
