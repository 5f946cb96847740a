/*
 * Connects the cloud-file screen's search bar to its web view: the next and previous buttons run
 * an accent-insensitive find in the given direction, and showing the bar recolours its back icon.
 * Closing and the show and close animations need no action.
 */
package unnamed;

import android.content.res.Resources;

import com.ferfalk.simplesearchview.SimpleSearchView;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewCloudFilesBinding;
import net.telrario.officereader.ui.activities.ViewCloudFilesActivity;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

public final class ViewCloudFilesSearchListener implements SearchViewListener {
    public final ViewCloudFilesActivity activity;

    public ViewCloudFilesSearchListener(ViewCloudFilesActivity viewCloudFilesActivity) {
        this.activity = viewCloudFilesActivity;
    }

    @Override
    public final void onSearchNextClicked() {
        ActivityViewCloudFilesBinding activityViewCloudFilesBinding = this.activity.binding;
        // true searches forward; the previous handler passes false to go backward.
        AccentInsensitiveWebViewSearch.findNext(activityViewCloudFilesBinding.webView, true, activityViewCloudFilesBinding.appbar.searchview);
    }

    @Override
    public final void onSearchPrevClicked() {
        ActivityViewCloudFilesBinding activityViewCloudFilesBinding = this.activity.binding;
        AccentInsensitiveWebViewSearch.findNext(activityViewCloudFilesBinding.webView, false, activityViewCloudFilesBinding.appbar.searchview);
    }

    @Override
    public final void onSearchViewClosed() {
    }

    @Override
    public final void onSearchViewClosedAnimation() {
    }

    @Override
    public final void onSearchViewShown() {
        SimpleSearchView simpleSearchView = this.activity.binding.appbar.searchview;
        Resources resources = this.activity.getResources();
        int i = R.color.colorMenuItemIcon;
        ThreadLocal threadLocal = ColorStateListCache.cache;
        // Passing null as the theme makes getColor resolve the colour resource without a theme, so
        // theme attributes are not applied.
        simpleSearchView.setBackIconColor(resources.getColor(i, null));
    }

    @Override
    public final void onSearchViewShownAnimation() {
    }
}
