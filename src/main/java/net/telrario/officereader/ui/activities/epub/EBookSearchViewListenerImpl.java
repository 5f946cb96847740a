/*
 * Reacts to the search bar opening and closing over an e-book viewer. Opening locks orientation,
 * hides the container, clears any text selection, and binds a fresh EBookSearchQueryListenerImpl
 * to the host's current WebView. Closing disposes that listener, restores orientation, shows the
 * container again and clears search state on the bound WebView. The next and previous buttons step
 * through matches in that WebView and hide the keyboard. The webView and queryListener fields
 * carry the binding from open to close.
 */
package net.telrario.officereader.ui.activities.epub;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.ferfalk.simplesearchview.SimpleSearchView;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.BaseViewerActivity;
import net.telrario.officereader.ui.activities.ViewEpubActivity;
import net.telrario.officereader.ui.activities.ViewMobiActivity;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

import unnamed.SearchViewListener;
import unnamed.IndexChecks;
import unnamed.OfficeDocumentJson;
import unnamed.ErrorLogger;

public class EBookSearchViewListenerImpl implements SearchViewListener {

    public final Activity activity;
    public final SimpleSearchView searchView;
    public final View container;

    /**
     * Null when no page is bound. Next and previous then only clear focus and hide the keyboard.
     */
    public WebView webView;
    public EBookSearchQueryListenerImpl queryListener;

    public EBookSearchViewListenerImpl(Activity activity, SimpleSearchView searchView, View container) {
        super();
        this.activity = activity;
        this.searchView = searchView;
        this.container = container;
    }

    @Override
    public void onSearchNextClicked() {
        try {
            final Activity activity = this.activity;
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
                currentFocus.clearFocus();
            }
            if (this.webView != null) {
                // true steps forward; onSearchPrevClicked passes false to step backwards through
                // the same matches.
                AccentInsensitiveWebViewSearch.findNext(this.webView, true, this.searchView);
            }
            IndexChecks.hideKeyboard(activity);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onSearchPrevClicked() {
        try {
            final Activity activity = this.activity;
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
                currentFocus.clearFocus();
            }
            if (this.webView != null) {
                AccentInsensitiveWebViewSearch.findNext(this.webView, false, this.searchView);
            }
            IndexChecks.hideKeyboard(activity);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onSearchViewClosed() {
        // Disposing the listener cancels any debounced search still queued on the WebView, so none
        // runs after the bar has closed.
        EBookSearchQueryListenerImpl queryListener = this.queryListener;
        if (queryListener != null) {
            queryListener.dispose();
            this.queryListener = null;
        }
        // BaseViewerActivity restores its own reading orientation policy. Any other activity just
        // has the lock from onSearchViewShown undone.
        if (this.activity instanceof BaseViewerActivity base) base.restoreReadingOrientationPolicy();
        else OfficeDocumentJson.unlockOrientation(this.activity);
        if (this.container != null) {
            this.container.setVisibility(View.VISIBLE);
        }
        if (this.webView != null) {
            // Clears search state on the page that was searched before the reference is dropped,
            // even if the pager has since moved to another page.
            AccentInsensitiveWebViewSearch.clear(this.webView, this.searchView);
            this.webView = null;
        }
        // With the listener detached, text events reach nothing until the bar is shown again.
        this.searchView.setOnQueryTextListener(null);
        this.searchView.clearResultCount();
    }

    @Override
    public void onSearchViewClosedAnimation() {
        // No animation to synchronize; cleanup happens in onSearchViewClosed().
    }

    @Override
    public void onSearchViewShown() {
        final Activity activity = this.activity;
        OfficeDocumentJson.lockOrientation(this.activity);
        if (this.container != null) {
            this.container.setVisibility(View.GONE);
        }
        if (activity instanceof ViewEpubActivity) {
            ((ViewEpubActivity)activity).onSelectedTextCleared();
        }
        if (activity instanceof ViewMobiActivity) {
            ((ViewMobiActivity)activity).onSelectedTextCleared();
        }
        // The back icon is tinted with the menu icon colour each time the bar opens.
        this.searchView.setBackIconColor(activity.getResources().getColor(R.color.colorMenuItemIcon, null));
        try {
            // The WebView is looked up on every open because the current page can differ from the
            // one searched last time.
            if (activity instanceof EBookWebViewHost host) {
                this.webView = host.getCurrentEBookWebView();
            }
            if (this.webView != null) {
                // A listener left over from an open without a matching close is disposed first, so
                // its queued search cannot run next to the new one.
                EBookSearchQueryListenerImpl queryListener = this.queryListener;
                if (queryListener != null) {
                    queryListener.dispose();
                }
                queryListener = new EBookSearchQueryListenerImpl(this.webView, this.searchView);
                this.queryListener = queryListener;
                this.searchView.setOnQueryTextListener(queryListener);
            } else {
                // With no page to search, the field is unbound and the count cleared, so old
                // results are not shown.
                this.searchView.setOnQueryTextListener(null);
                this.searchView.clearResultCount();
            }
        } catch (Exception e) {
            // Failures while looking up or binding the page are logged, so opening the bar does
            // not throw.
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onSearchViewShownAnimation() {
        // No animation to synchronize; the container is hidden in onSearchViewShown().
    }
}
