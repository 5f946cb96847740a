// The JTD viewer's search bar events: next and previous move through the page's matches, closing clears the search.
package unnamed;

import net.telrario.officereader.ui.activities.ViewJtdActivity;

public final class SearchViewEventListener implements SearchViewListener {
    public final byte kind;
    public final ViewJtdActivity activity;

    public SearchViewEventListener(byte kind, ViewJtdActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onSearchViewShownAnimation() {
    }

    @Override
    public void onSearchViewShown() {
    }

    @Override
    public void onSearchViewClosedAnimation() {
    }

    @Override
    public void onSearchViewClosed() {
        // Closing the bar sends an empty query to searchDocument.
        activity.searchDocument("");
    }

    @Override
    public void onSearchPrevClicked() {
        // Previous and next go through the page's JtdReader script only once the document is
        // ready; before that, a click does nothing.
        if (activity.documentReady) activity.evaluateScript("window.JtdReader.prev()");
    }

    @Override
    public void onSearchNextClicked() {
        // Same readiness rule as previous, calling the script's next step.
        if (activity.documentReady) activity.evaluateScript("window.JtdReader.next()");
    }
}
