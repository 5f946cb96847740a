/*
 * Connects search view events to the office viewer's find support. Previous and next step through
 * matches on the current Findable, refresh the match count and hide the keyboard. Opening the view
 * resets search state, clears the cell preview and selection toolbar, hides the screen mode
 * control for spreadsheet files, tints the back icon and locks orientation. Closing reverses these
 * steps: it shows the control again, clears the search and restores the orientation policy. The
 * shown and closed callbacks must therefore come in pairs.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import net.telrario.office.system.Findable;
import net.telrario.officereader.R;

import unnamed.FileExtensions;
import unnamed.IndexChecks;
import unnamed.OfficeDocumentJson;
import unnamed.SearchViewListener;
import unnamed.StringUtils2;
import unnamed.ToastHelper;

public final class OfficeSearchListener implements SearchViewListener {
    public final ViewOfficeActivity activity;

    public OfficeSearchListener(ViewOfficeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSearchPrevClicked() {
        ViewOfficeActivity activity = this.activity;
        // An empty query does nothing silently, whereas a query with no result shows a toast and
        // leaves the keyboard up.
        if (StringUtils2.isEmpty(activity.searchQuery)) return;
        if (!activity.searchHasResult) {
            ToastHelper.show(activity.mContext, R.string.msg_no_result_found);
            return;
        }
        // When no Findable is current, the count is not updated, but the keyboard is still hidden.
        Findable findable = activity.currentFindable();
        if (findable != null) {
            findable.findBackward();
            activity.updateSearchCount(findable);
        }
        IndexChecks.hideKeyboard(activity);
    }

    @Override
    public final void onSearchNextClicked() {
        ViewOfficeActivity activity = this.activity;
        if (StringUtils2.isEmpty(activity.searchQuery)) return;
        if (!activity.searchHasResult) {
            ToastHelper.show(activity.mContext, R.string.msg_no_result_found);
            return;
        }
        Findable findable = activity.currentFindable();
        if (findable != null) {
            findable.findForward();
            activity.updateSearchCount(findable);
        }
        IndexChecks.hideKeyboard(activity);
    }

    @Override
    public final void onSearchViewShown() {
        ViewOfficeActivity activity = this.activity;
        activity.clearCellPreview();
        activity.hideSelectionToolbar();
        // Clearing the query and result flag keeps an earlier search's matches from being stepped
        // through.
        activity.searchQuery = null;
        activity.searchHasResult = false;
        activity.hideSearchViewFor(activity.currentFindable());
        String filePath = activity.getCurrentFilePath();
        // Both this check and the one on closing test the current file path. The control is
        // therefore only restored correctly if the path is unchanged between show and close.
        if (FileExtensions.hasExtensionIn(filePath, FileExtensions.spreadsheetFormats)) {
            activity.binding.screenMode.setVisibility(View.GONE);
        }
        activity.binding.appbar.searchview.setBackIconColor(
                activity.getResources().getColor(R.color.colorMenuItemIcon, null));
        OfficeDocumentJson.lockOrientationFor(activity.mContext);
    }

    @Override
    public final void onSearchViewClosed() {
        ViewOfficeActivity activity = this.activity;
        String filePath = activity.getCurrentFilePath();
        if (FileExtensions.hasExtensionIn(filePath, FileExtensions.spreadsheetFormats)) {
            activity.binding.screenMode.setVisibility(View.VISIBLE);
        }
        activity.clearSearch();
        activity.restoreReadingOrientationPolicy();
    }

    @Override
    public final void onSearchViewClosedAnimation() { }

    @Override
    public final void onSearchViewShownAnimation() { }
}
