/*
 * Keeps the HWP viewer's search state in step with the search overlay. Opening and closing the
 * overlay both clear the query and match state, so each session starts empty. Opening locks the
 * orientation, and closing hands it back to the viewer's lock policy. Next and previous step
 * through the matches in either direction, or tell the user nothing was found.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;

import unnamed.ActivityHelper;
import unnamed.SearchViewListener;
import unnamed.StringUtils2;
import unnamed.ToastUtils;

/** Search overlay listener for the HWP viewer: resets the search state when
 *  the overlay opens or closes and moves between matches. */
public final class HwpSearchViewListener implements SearchViewListener {
    public final ViewHwpActivity activity;

    public HwpSearchViewListener(ViewHwpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSearchViewShown() {
        final ViewHwpActivity owner = activity;
        owner.searchQuery = null;
        owner.clearSearchState();
        owner.binding.appbar.searchview
                .setBackIconColor(owner.getResources().getColor(R.color.colorMenuItemIcon, null));
        ActivityHelper.lockOrientationFor(owner.mContext);
    }
    @Override
    public void onSearchViewClosedAnimation() {
    }
    @Override
    public void onSearchViewClosed() {
        final ViewHwpActivity owner = activity;
        owner.searchQuery = null;
        owner.clearSearchState();
        owner.applyOrientationLock();
    }
    @Override
    public void onSearchViewShownAnimation() {
    }
    @Override
    public void onSearchNextClicked() {
        final ViewHwpActivity owner = activity;
        if (StringUtils2.isEmpty(owner.searchQuery)) return;
        // With a query but zero matches, the toast appears only once the document is ready; before
        // that the tap does nothing.
        if (owner.searchMatchCount != 0) {
            owner.findNext(true);
        } else if (owner.documentReady) {
            ToastUtils.showMessage(owner.mContext, R.string.msg_no_result_found);
        }
    }
    @Override
    public void onSearchPrevClicked() {
        final ViewHwpActivity owner = activity;
        if (StringUtils2.isEmpty(owner.searchQuery)) return;
        if (owner.searchMatchCount != 0) {
            // Passing false walks backwards through the matches.
            owner.findNext(false);
        } else if (owner.documentReady) {
            ToastUtils.showMessage(owner.mContext, R.string.msg_no_result_found);
        }
    }
}
