/*
 * Connects the plain-text viewer's search bar to its text reader. Showing the bar tints its back
 * icon and locks orientation, and closing it restores the reading orientation policy. Next and
 * previous need reading options to be ready and a non-empty query, and then step through the
 * reader's matches.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

import unnamed.SearchViewListener;
import unnamed.ToastHelper;
import unnamed.OfficeDocumentJson;

public final class TextSearchListener implements SearchViewListener {
    public final ViewTextActivity activity;

    public TextSearchListener(ViewTextActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSearchViewShownAnimation() {
    }

    @Override
    public final void onSearchViewShown() {
        ViewTextActivity viewTextActivity = this.activity;
        viewTextActivity.binding.appbar.searchview.setBackIconColor(viewTextActivity.getResources().getColor(R.color.colorMenuItemIcon, null));
        OfficeDocumentJson.lockOrientationFor(viewTextActivity.mContext);
    }

    @Override
    public final void onSearchViewClosedAnimation() {
    }

    @Override
    public final void onSearchViewClosed() {
        this.activity.restoreReadingOrientationPolicy();
    }

    @Override
    public final void onSearchNextClicked() {
        ViewTextActivity viewTextActivity = this.activity;
        // With an empty query the button does nothing and shows no toast.
        if (viewTextActivity.readingOptionsReady && viewTextActivity.binding.appbar.searchview.getSearchEditText().getText().length() != 0) {
            // A missing reader counts as having no matches, so the no-result toast is shown
            // instead.
            if (viewTextActivity.textReader == null || viewTextActivity.textReader.matchCount == 0) {
                ToastHelper.showToast(viewTextActivity.mContext, R.string.msg_no_result_found);
                return;
            }
            // true moves forward; onSearchPrevClicked passes false to move back.
            viewTextActivity.textReader.moveMatch(true);
        }
    }

    @Override
    public final void onSearchPrevClicked() {
        ViewTextActivity viewTextActivity = this.activity;
        if (viewTextActivity.readingOptionsReady && viewTextActivity.binding.appbar.searchview.getSearchEditText().getText().length() != 0) {
            if (viewTextActivity.textReader == null || viewTextActivity.textReader.matchCount == 0) {
                ToastHelper.showToast(viewTextActivity.mContext, R.string.msg_no_result_found);
                return;
            }
            viewTextActivity.textReader.moveMatch(false);
        }
    }
}
