package unnamed;

import android.view.View;
import android.webkit.WebView;

import java.util.function.Consumer;

import net.telrario.officereader.ui.activities.StableReadingChrome;

// Once the page has reported its layout, pads the page's content by the height of the reading
// chrome that covers it (top bar and bottom bar), or removes that padding when the viewport itself
// is resized instead; then runs the follow-up step.
public final class WebViewSpacingTask implements Consumer<Object> {
    public final StableReadingChrome chrome;
    public final WebView webView;
    public final boolean chromeSpacing;
    public final Runnable afterLayout;

    public WebViewSpacingTask(StableReadingChrome chrome, WebView webView, boolean chromeSpacing, Runnable afterLayout) {
        this.chrome = chrome;
        this.webView = webView;
        this.chromeSpacing = chromeSpacing;
        this.afterLayout = afterLayout;
    }

    @Override
    public void accept(Object layoutInfo) {
        if (chrome.disposed || !WebViewHelper.isAlive(webView)) return;
        float density = webView.getResources().getDisplayMetrics().density;
        int top = 0;
        int bottom = 0;
        if (chromeSpacing) {
            if (chrome.topChrome.getVisibility() == View.VISIBLE) top = chrome.topChrome.getBottom();
            if (chrome.bottomChrome.getVisibility() == View.VISIBLE) bottom = Math.max(0, chrome.container.getHeight() - chrome.bottomChrome.getTop());
        }
        String script = "(function(){var b=document.body;if(!b)return;b.style.paddingTop='" + Math.round(top / density)
                + "px';b.style.paddingBottom='" + Math.round(bottom / density) + "px';})();";
        WebViewHelper.evaluateJavascript(webView, script, null);
        if (afterLayout != null) afterLayout.run();
    }
}
