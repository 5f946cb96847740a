/*
 * Turns search-view query events into find calls on the document control that the activity
 * currently exposes. Typing cancels any pending search and stores the query. Spreadsheet files and
 * WPFind or PGFind controls then get a search scheduled with a 200 ms delay. Other controls run
 * find at once and update the match count. Submitting follows the same path, but it schedules with
 * no delay and toasts when an inline find returns false. Clearing hands off to
 * activity.clearSearch.
 */
package net.telrario.officereader.ui.activities;

import android.text.TextUtils;

import net.telrario.office.pg.control.PGFind;
import net.telrario.office.ss.control.Spreadsheet;
import net.telrario.office.system.Findable;
import net.telrario.office.wp.control.WPFind;
import net.telrario.officereader.R;

import unnamed.ErrorLogger;
import unnamed.FileExtensions;
import unnamed.SearchQueryListener;
import unnamed.StringUtils2;
import unnamed.ToastHelper;

public final class OfficeSearchQueryListener implements SearchQueryListener {
    public final ViewOfficeActivity activity;

    public OfficeSearchQueryListener(ViewOfficeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Cancelling first keeps a search scheduled for older text from running after the query
        // has changed.
        activity.cancelPendingSearch();
        activity.searchQuery = newText;
        Findable findControl = activity.currentFindable();
        // With no find control nothing can be searched. The error toast is skipped for empty text,
        // so emptying the box stays silent, and false reports the event as not handled.
        if (findControl == null) {
            if (!StringUtils2.isEmpty(newText)) {
                ToastHelper.showToast(activity.mContext, String.format(activity.getString(R.string.err_msg_find), newText), false);
            }
            return false;
        }

        // Empty text resets the control's results and hides the search UI for it instead of
        // searching.
        if (TextUtils.isEmpty(newText)) {
            findControl.resetSearchResult();
            activity.hideSearchViewFor(findControl);
            return true;
        }
        String filePath = activity.getCurrentFilePath();
        // Spreadsheets are detected here by file extension, while onQueryTextSubmit tests the
        // control type instead; both paths defer WPFind and PGFind.
        if (FileExtensions.hasExtensionIn(filePath, FileExtensions.spreadsheetFormats) || findControl instanceof WPFind || findControl instanceof PGFind) {
            // Passes a 200L delay and false here; the submit path makes the same call with 0L and
            // true.
            activity.scheduleSearch(newText, findControl, 200L, false);
        } else {
            findControl.resetSearchResult();
            try {
                // A find that throws is recorded as no result and logged, and the count is still
                // updated below.
                activity.searchHasResult = findControl.find(newText);
            } catch (Exception e) {
                activity.searchHasResult = false;
                ErrorLogger.log(e);
            }
            activity.updateSearchCount(findControl);
        }
        return true;
    }

    @Override
    public boolean onQueryTextCleared() {
        activity.clearSearch();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        activity.cancelPendingSearch();
        activity.searchQuery = query;
        Findable findControl = activity.currentFindable();
        if (findControl == null) {
            ToastHelper.showToast(activity.mContext, String.format(activity.getString(R.string.err_msg_find), query), false);
            return false;
        }
        // An empty submit is accepted, but it neither searches nor resets results.
        if (TextUtils.isEmpty(query)) {
            return true;
        }
        if (findControl instanceof Spreadsheet || findControl instanceof WPFind || findControl instanceof PGFind) {
            activity.scheduleSearch(query, findControl, 0L, true);
            return true;
        }
        // Unlike typing, a throwing find on submit leaves searchHasResult at its previous value,
        // and the no-result toast appears only when find returns false.
        try {
            activity.searchHasResult = findControl.find(query);
            if (!activity.searchHasResult) {
                ToastHelper.showToast(activity.mContext, R.string.msg_no_result_found);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        activity.updateSearchCount(findControl);
        return true;
    }
}
