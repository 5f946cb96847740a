/*
 * Routes every search box event to one private search method. Submit and change pass the typed
 * text, and clear passes an empty string; each returns true. search picks the viewer by the
 * activity's runtime type. The MHTML, notebook and RTF viewers run their own search methods. The
 * MathML and e-mail viewers store the text and go through find, which clears on empty or null text
 * and otherwise runs the accent-insensitive search while the WebView is alive.
 */
package unnamed;

import android.webkit.WebView;

import com.ferfalk.simplesearchview.SimpleSearchView;

import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;
import net.telrario.officereader.ui.activities.ViewIpynbActivity;
import net.telrario.officereader.ui.activities.ViewMathmlActivity;
import net.telrario.officereader.ui.activities.ViewMhtmlActivity;
import net.telrario.officereader.ui.activities.ViewRtfActivity;

/**
 * Search box text of the web viewers (14 e-mail MSG, 15 notebook, 16 MathML, 19 MHTML, 21 RTF):
 * typing and submitting search the page, clearing the box clears the highlights.
 */
public final class SearchQueryTextListener implements SearchQueryListener {
    public final byte kind;
    public final Object activity;

    public SearchQueryTextListener(byte kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        search(text);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        search(text);
        return true;
    }

    @Override
    public boolean onQueryTextCleared() {
        search("");
        return true;
    }

    private void search(String text) {
        // The MHTML viewer's performSearch takes no text and is called even for the empty string
        // sent by a clear.
        if (activity instanceof ViewMhtmlActivity) {
            ((ViewMhtmlActivity) activity).performSearch();
        } else if (activity instanceof ViewIpynbActivity) {
            ViewIpynbActivity a = (ViewIpynbActivity) activity;
            // For the notebook viewer, null or empty text clears the highlights instead of
            // searching.
            if (text == null || text.isEmpty()) clear(a.binding.webView, a.binding.appbar.searchview);
            else a.performSearch();
        } else if (activity instanceof ViewRtfActivity) {
            ViewRtfActivity a = (ViewRtfActivity) activity;
            if (text == null || text.isEmpty()) clear(a.binding.webView, a.binding.appbar.searchview);
            else a.runSearchQuery();
        } else if (activity instanceof ViewMathmlActivity) {
            ViewMathmlActivity a = (ViewMathmlActivity) activity;
            // The MathML viewer keeps its query in documentKey; next/previous step only while it is set.
            a.documentKey = text;
            find(a.binding.webView, text, a.binding.appbar.searchview);
        } else {
            // Any activity not matched above is cast to the e-mail viewer, so any other type
            // reaching here throws ClassCastException.
            ViewEmailMsgActivity a = (ViewEmailMsgActivity) activity;
            // The raw text, empty included, is stored before find runs.
            a.pendingSearchQuery = text;
            find(a.binding.webView, text, a.binding.appbar.searchview);
        }
    }

    private static void find(WebView webView, String text, SimpleSearchView searchView) {
        // Empty text, such as the one from a cleared box, clears the highlights instead of
        // searching.
        if (text == null || text.isEmpty()) clear(webView, searchView);
        else if (WebViewHelper.isAlive(webView)) net.telrario.officereader.utils.AccentInsensitiveWebViewSearch.search(webView, text, searchView);
    }

    /**
     * The WebView is touched only while WebViewHelper reports it alive, both here and in find.
     */
    private static void clear(WebView webView, SimpleSearchView searchView) {
        if (WebViewHelper.isAlive(webView)) net.telrario.officereader.utils.AccentInsensitiveWebViewSearch.clear(webView, searchView);
    }
}
