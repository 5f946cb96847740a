/* The search box of the DjVu, HTML, ODF and text viewers: a non-empty query searches, an empty one clears the
   highlights (the search role of MultiKindHolder kinds 16/17/19/21 and TaggedValueHolder 19/20/22, on its own). */
package unnamed;

import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewHtmlActivity;
import net.telrario.officereader.ui.activities.ViewOdfActivity;
import net.telrario.officereader.ui.activities.ViewTextActivity;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

/**
 * activity holds one of four viewer types. Every callback tests DjVu, HTML and ODF in turn and
 * casts anything else to ViewTextActivity, so any other type throws ClassCastException.
 */
public final class ViewerQueryListener implements SearchQueryListener {
    public final Object activity;

    public ViewerQueryListener(Object activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onQueryTextChange(String query) {
        if (activity instanceof ViewDjvuActivity) {
            ((ViewDjvuActivity) activity).searchController.query(query, false);
            // Only the DjVu branches return true from a change or a clear; the other viewers
            // return false.
            return true;
        }
        if (activity instanceof ViewHtmlActivity) {
            ViewHtmlActivity html = (ViewHtmlActivity) activity;
            // The query is kept even when empty, so it always holds the latest text.
            html.unusedText = query;
            if (!query.isEmpty()) {
                // HTML searches on every keystroke, and an empty query clears both the page
                // highlights and the search view's match count.
                AccentInsensitiveWebViewSearch.search(html.binding.webView, query, html.binding.appbar.searchview);
            } else {
                AccentInsensitiveWebViewSearch.clear(html.binding.webView, html.binding.appbar.searchview);
                html.binding.appbar.searchview.clearMatches();
            }
            return false;
        }
        if (activity instanceof ViewOdfActivity) {
            ViewOdfActivity odf = (ViewOdfActivity) activity;
            // ODF searches on any non-empty text, but clears highlights only while
            // isContentLoaded() is true.
            if (!query.isEmpty()) {
                odf.performSearch();
            } else if (odf.isContentLoaded()) {
                AccentInsensitiveWebViewSearch.clear(odf.binding.webView, odf.binding.appbar.searchview);
                odf.binding.appbar.searchview.clearMatches();
            }
            return false;
        }
        // For the text viewer, an empty query searches the reader for "" to drop its highlights
        // (skipped when there is no textReader), then resets the match count.
        ViewTextActivity text = (ViewTextActivity) activity;
        if (!query.isEmpty()) {
            text.performSearch();
            return false;
        }
        if (text.textReader != null) text.textReader.search("");
        text.binding.appbar.searchview.clearMatches();
        return false;
    }

    /** Clears only the page or reader highlights, not the search view's match count. */
    @Override
    public final boolean onQueryTextCleared() {
        if (activity instanceof ViewDjvuActivity) {
            ((ViewDjvuActivity) activity).searchController.clear();
            return true;
        }
        if (activity instanceof ViewHtmlActivity) {
            ViewHtmlActivity html = (ViewHtmlActivity) activity;
            AccentInsensitiveWebViewSearch.clear(html.binding.webView, html.binding.appbar.searchview);
            return false;
        }
        if (activity instanceof ViewOdfActivity) {
            ViewOdfActivity odf = (ViewOdfActivity) activity;
            // As in a change, ODF clears highlights only once its content is loaded.
            if (odf.isContentLoaded()) {
                AccentInsensitiveWebViewSearch.clear(odf.binding.webView, odf.binding.appbar.searchview);
            }
            return false;
        }
        ViewTextActivity text = (ViewTextActivity) activity;
        if (text.textReader != null) text.textReader.search("");
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Submit always returns true. DjVu hides the keyboard before submitting, and the ODF and
        // text branches take focus off the search view after searching.
        if (activity instanceof ViewDjvuActivity) {
            ViewDjvuActivity djvu = (ViewDjvuActivity) activity;
            KeyboardHelper.hide(djvu);
            djvu.searchController.submit(query);
        } else if (activity instanceof ViewHtmlActivity) {
            ViewHtmlActivity html = (ViewHtmlActivity) activity;
            // HTML records the submitted query even when it is empty but searches only non-empty
            // text, so submitting empty text leaves existing highlights in place.
            html.unusedText = query;
            if (!query.isEmpty()) {
                AccentInsensitiveWebViewSearch.search(html.binding.webView, query, html.binding.appbar.searchview);
            }
        } else if (activity instanceof ViewOdfActivity) {
            ViewOdfActivity odf = (ViewOdfActivity) activity;
            if (odf.isContentLoaded()) {
                odf.performSearch();
                odf.binding.appbar.searchview.clearFocus();
            }
        } else {
            ViewTextActivity text = (ViewTextActivity) activity;
            // The text viewer searches on submit even for empty text, and performSearch takes no
            // argument here or in a change, as with ODF.
            text.performSearch();
            text.binding.appbar.searchview.clearFocus();
        }
        return true;
    }
}
