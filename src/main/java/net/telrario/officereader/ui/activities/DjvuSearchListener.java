/*
 * Reacts to the DjVu viewer's search bar. While the bar is open, text selection is off and
 * orientation is locked; closing it clears the results and undoes both. Next and previous step
 * through matches only once the document has loaded.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;

import unnamed.SearchViewListener;
import unnamed.IndexChecks;
import unnamed.OfficeDocumentJson;

public final class DjvuSearchListener implements SearchViewListener {
    public final ViewDjvuActivity activity;

    public DjvuSearchListener(ViewDjvuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSearchViewShownAnimation() {
    }

    @Override
    public final void onSearchViewShown() {
        ViewDjvuActivity viewDjvuActivity = this.activity;
        // A pending selection is cancelled, and the selection controller is switched off for as
        // long as the search bar is shown.
        viewDjvuActivity.selectionPending = false;
        viewDjvuActivity.selectionController.setEnabled(false);
        viewDjvuActivity.binding.appbar.searchview.setBackIconColor(viewDjvuActivity.getResources().getColor(R.color.colorMenuItemIcon, null));
        OfficeDocumentJson.lockOrientationFor(viewDjvuActivity.mContext);
        viewDjvuActivity.searchActive = true;
    }

    @Override
    public final void onSearchViewClosedAnimation() {
    }

    @Override
    public final void onSearchViewClosed() {
        ViewDjvuActivity viewDjvuActivity = this.activity;
        viewDjvuActivity.searchController.clear();
        viewDjvuActivity.updateSelectionEnabled();
        // searchActive is set only by onSearchViewShown. The orientation policy is therefore
        // restored at most once per show, and not at all for a close that had no matching show.
        if (viewDjvuActivity.searchActive) {
            viewDjvuActivity.searchActive = false;
            viewDjvuActivity.restoreReadingOrientationPolicy();
        }
    }

    @Override
    public final void onSearchNextClicked() {
        ViewDjvuActivity viewDjvuActivity = this.activity;
        if (viewDjvuActivity.documentReady) {
            IndexChecks.hideKeyboard(viewDjvuActivity);
            viewDjvuActivity.searchController.move(true);
        }
    }

    @Override
    public final void onSearchPrevClicked() {
        ViewDjvuActivity viewDjvuActivity = this.activity;
        if (viewDjvuActivity.documentReady) {
            IndexChecks.hideKeyboard(viewDjvuActivity);
            viewDjvuActivity.searchController.move(false);
        }
    }
}
