/*
 * Connects the search view of ViewCsvActivity to the spreadsheet's find engine. Showing the search
 * stops read-aloud, recolors the back icon and locks orientation. Closing it clears the search and
 * restores the reading orientation policy. The next and previous buttons step through matches and
 * then refresh the match count.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;

import unnamed.IndexChecks;
import unnamed.OfficeDocumentJson;
import unnamed.SearchViewListener;

public final class CsvSearchListener implements SearchViewListener
{
    public final ViewCsvActivity activity;
    public CsvSearchListener(ViewCsvActivity a) { this.activity = a; }

    @Override public void onSearchViewShown()
    {
        activity.stopReadAloud();
        activity.invalidateOptionsMenu();
        activity.binding.appbar.searchview.setBackIconColor(activity.getResources().getColor(R.color.colorMenuItemIcon, null));
        OfficeDocumentJson.lockOrientationFor(activity.mContext);
    }

    @Override public void onSearchViewShownAnimation() { }
    @Override public void onSearchViewClosed()
    {
        activity.clearSearch();
        activity.invalidateOptionsMenu();
        activity.restoreReadingOrientationPolicy();
    }
    @Override public void onSearchViewClosedAnimation() { }

    @Override public void onSearchNextClicked()
    {
        // The find engine is reached through mainControl, which may not exist yet. In that case
        // the click only hides the keyboard.
        if (activity.mainControl != null && activity.mainControl.getFind() != null)
        {
            activity.mainControl.getFind().findForward();
            activity.updateSearchCount();
        }
        // The keyboard is hidden whether or not a search step ran.
        IndexChecks.hideKeyboard(activity);
    }

    @Override public void onSearchPrevClicked()
    {
        if (activity.mainControl != null && activity.mainControl.getFind() != null)
        {
            activity.mainControl.getFind().findBackward();
            activity.updateSearchCount();
        }
        IndexChecks.hideKeyboard(activity);
    }
}
