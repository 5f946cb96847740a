// The search box's query listener of the CSV (kind 18), FB2 (19) and JTD (20) viewers, and the HWP viewer's "/assets/" handler.
package unnamed;

import android.content.Context;
import android.webkit.WebResourceResponse;

import androidx.webkit.WebViewAssetLoader;

import net.telrario.officereader.ui.activities.ViewCsvActivity;
import net.telrario.officereader.ui.activities.ViewFb2Activity;
import net.telrario.officereader.ui.activities.ViewJtdActivity;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

/**
 * Each constructor sets up one of two roles. The (kind, target) form is a search listener that
 * casts target according to kind. The Context form has kind -1, so each of its search callbacks
 * returns false. Only this form serves asset paths.
 */
public final class QueryTextListener implements SearchQueryListener, WebViewAssetLoader.PathHandler {
    public final byte kind;
    public final Object target;
    // Set for the asset handler: the app's assets served to a viewer page.
    public final WebViewAssetLoader.AssetsPathHandler delegate;

    /**
     * target must be the activity for kind: ViewCsvActivity for 18, ViewFb2Activity for 19,
     * ViewJtdActivity for 20. Otherwise the casts in the callbacks throw ClassCastException. Any
     * other kind makes every callback return false, and handle returns null because delegate is
     * null.
     */
    public QueryTextListener(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.delegate = null;
    }

    public QueryTextListener(Context context) {
        this.kind = -1;
        this.target = context;
        this.delegate = new WebViewAssetLoader.AssetsPathHandler(context);
    }

    @Override
    public WebResourceResponse handle(String path) {
        // Returning null tells the asset loader the path was not handled, so a search-listener
        // instance serves nothing.
        return delegate == null ? null : delegate.handle(path);
    }

    @Override
    public boolean onQueryTextChange(String text) {
        switch (kind) {
            case 18:
                // The CSV search passes false on a change and true on a submit, returning the
                // activity's own answer in both cases.
                return ((ViewCsvActivity) target).performSearch(text, false);
            case 19: {
                ViewFb2Activity activity = (ViewFb2Activity) target;
                // An empty or null query clears the FB2 highlights. Other text runs runSearch,
                // which takes no argument, so the text is not passed to it.
                if (text == null || text.isEmpty()) {
                    clearFb2(activity);
                } else {
                    activity.runSearch();
                }
                return true;
            }
            case 20:
                ((ViewJtdActivity) target).searchDocument(text);
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        switch (kind) {
            case 18:
                return ((ViewCsvActivity) target).performSearch(text, true);
            case 19:
                ((ViewFb2Activity) target).runSearch();
                return true;
            case 20:
                ((ViewJtdActivity) target).searchDocument(text);
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onQueryTextCleared() {
        switch (kind) {
            case 18:
                ((ViewCsvActivity) target).clearSearch();
                return true;
            case 19:
                // Clearing the FB2 box does the same as typing an empty query.
                clearFb2((ViewFb2Activity) target);
                return true;
            case 20:
                ((ViewJtdActivity) target).searchDocument("");
                return true;
            default:
                return false;
        }
    }

    private static void clearFb2(ViewFb2Activity activity) {
        // With no binding, nothing is cleared and no error is raised.
        if (activity.binding != null) {
            AccentInsensitiveWebViewSearch.clear(activity.binding.webView, activity.binding.appbar.searchview);
        }
    }
}
