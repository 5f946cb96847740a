/*
 * Connects the PDF viewer's search bar to its PdfView. Showing the bar calls pdfView.clearSelection(), tints
 * the back icon and locks the orientation. Closing it turns off the view's searching state, clears
 * the search, and reapplies the viewer's own orientation lock setting. Next and previous each call
 * IndexChecks.prepare first and then step through results forward or backward.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;

import unnamed.IndexChecks;
import unnamed.OfficeDocumentJson;
import unnamed.SearchViewListener;

public final class PdfSearchListener implements SearchViewListener {
    public final ViewPdfActivity activity;

    public PdfSearchListener(ViewPdfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSearchViewShown() {
        activity.binding.pdfView.clearSelection();
        activity.binding.appbar.searchview.setBackIconColor(activity.getResources().getColor(R.color.colorMenuItemIcon, null));
        OfficeDocumentJson.lockOrientationFor(activity.mContext);
    }

    @Override
    public void onSearchViewShownAnimation() {
    }

    @Override
    public void onSearchViewClosed() {
        // Searching is switched off on the view before the activity clears its search state.
        activity.binding.pdfView.setIsSearching(false);
        activity.clearSearch();
        activity.lockOrientationIfNeeded();
    }

    @Override
    public void onSearchViewClosedAnimation() {
    }

    @Override
    public void onSearchNextClicked() {
        IndexChecks.hideKeyboard(activity);
        activity.jumpToSearchResult(true);
    }

    @Override
    public void onSearchPrevClicked() {
        IndexChecks.hideKeyboard(activity);
        activity.jumpToSearchResult(false);
    }
}
