/*
 * Connects the notebook viewer's search bar to its WebView. Showing the bar tints its back icon
 * and locks the orientation, and closing it restores the reader's orientation policy. Next and
 * previous run an accent-insensitive find forward or backward. Unlike this activity's ODF
 * counterpart, show and close act without checking the activity's state, while navigation is gated
 * on footerEnabled.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewIpynbBinding;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

import unnamed.OfficeDocumentJson;
import unnamed.SearchViewListener;

public final class IpynbSearchListener implements SearchViewListener {
    public final ViewIpynbActivity activity;

    public IpynbSearchListener(ViewIpynbActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSearchViewShown() {
        activity.binding.appbar.searchview.setBackIconColor(activity.getResources().getColor(R.color.colorMenuItemIcon, null));
        OfficeDocumentJson.lockOrientationFor(activity.mContext);
    }

    @Override
    public void onSearchViewShownAnimation() {
    }

    @Override
    public void onSearchViewClosed() {
        activity.restoreReadingOrientationPolicy();
    }

    @Override
    public void onSearchViewClosedAnimation() {
    }

    @Override
    public void onSearchNextClicked() {
        // Search navigation does nothing while footerEnabled is false, so taps before then are
        // ignored rather than queued.
        if (!activity.footerEnabled) {
            return;
        }
        ActivityViewIpynbBinding binding = activity.binding;
        AccentInsensitiveWebViewSearch.findNext(binding.webView, true, binding.appbar.searchview);
    }

    @Override
    public void onSearchPrevClicked() {
        if (!activity.footerEnabled) {
            return;
        }
        ActivityViewIpynbBinding binding = activity.binding;
        AccentInsensitiveWebViewSearch.findNext(binding.webView, false, binding.appbar.searchview);
    }
}
