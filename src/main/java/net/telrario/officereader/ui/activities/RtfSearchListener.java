/*
 * Connects the search view of ViewRtfActivity to accent-insensitive WebView search. Showing the
 * search recolors the back icon and locks orientation, and closing it restores the reading
 * orientation policy. Next and previous run findNext forward or backward, passing the search view
 * along with the WebView.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

import unnamed.OfficeDocumentJson;
import unnamed.SearchViewListener;

public final class RtfSearchListener implements SearchViewListener
{
    public final ViewRtfActivity activity;
    public RtfSearchListener(ViewRtfActivity activity) { this.activity = activity; }

    @Override public void onSearchViewShown()
    {
        activity.binding.appbar.searchview.setBackIconColor(activity.getResources().getColor(R.color.colorMenuItemIcon, null));
        OfficeDocumentJson.lockOrientationFor(activity.mContext);
    }
    @Override public void onSearchViewShownAnimation() { }
    @Override public void onSearchViewClosed() { activity.restoreReadingOrientationPolicy(); }
    @Override public void onSearchViewClosedAnimation() { }
    @Override public void onSearchNextClicked()
    {
        // Search steps are skipped until the activity reports that it is ready.
        if (!activity.ready) return;
        AccentInsensitiveWebViewSearch.findNext(activity.binding.webView, true, activity.binding.appbar.searchview);
    }
    @Override public void onSearchPrevClicked()
    {
        if (!activity.ready) return;
        AccentInsensitiveWebViewSearch.findNext(activity.binding.webView, false, activity.binding.appbar.searchview);
    }
}
