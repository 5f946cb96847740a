/*
 * Runs in-page search of one e-book WebView as the query text changes. Typing posts a delayed
 * search on the WebView's message queue, submitting searches at once, and clearing resets results
 * and the count. At most one delayed search is pending, since every callback cancels it first.
 * Once dispose() has run, no new search starts.
 */
package net.telrario.officereader.ui.activities.epub;

import android.webkit.WebView;

import com.ferfalk.simplesearchview.SimpleSearchView;

import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

import unnamed.UiResultTask;
import unnamed.SearchQueryListener;

public class EBookSearchQueryListenerImpl implements SearchQueryListener {

    public final WebView webView;
    public final SimpleSearchView searchView;
    /**
     * Set only by dispose() and never reset, so a disposed listener stays inert for searching.
     */
    public boolean disposed;
    public UiResultTask pendingSearch;

    public EBookSearchQueryListenerImpl(WebView webView, SimpleSearchView searchView) {
        this.webView = webView;
        this.searchView = searchView;
    }

    public final void cancelPendingSearch() {
        // removeCallbacks drops the task only if it has not run yet. Nulling the field keeps a
        // later cancel from acting on an old task.
        if (this.pendingSearch != null) this.webView.removeCallbacks(this.pendingSearch);
        this.pendingSearch = null;
    }

    public void dispose() {
        this.disposed = true;
        cancelPendingSearch();
    }

    @Override
    /** Debounces a non-empty query, while clearing the field takes effect immediately. */
    public boolean onQueryTextChange(String newText) {
        cancelPendingSearch();
        if (this.disposed) return false;
        if (newText.length() >= 1) {
            // Old search state and the result count are reset before the wait, not when the
            // delayed task runs.
            AccentInsensitiveWebViewSearch.invalidate(this.webView);
            this.searchView.clearResultCount();
            this.pendingSearch = new UiResultTask(this, newText, (byte) 1);
            // Example: typing "a" then "b" within 180 ms removes the "a" task at the cancel above,
            // so only "ab" is searched.
            this.webView.postDelayed(this.pendingSearch, 180);
        } else {
            AccentInsensitiveWebViewSearch.clear(this.webView, this.searchView);
        }
        return false;
    }

    @Override
    public boolean onQueryTextCleared() {
        cancelPendingSearch();
        AccentInsensitiveWebViewSearch.clear(this.webView, this.searchView);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        cancelPendingSearch();
        if (!this.disposed && query.length() >= 1) {
            AccentInsensitiveWebViewSearch.searchEbook(this.webView, query, this.searchView);
        }
        return true;
    }
}
