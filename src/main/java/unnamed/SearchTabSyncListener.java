/*
 * One-shot pre-draw listener that copies the tab row's measured height into the search view.
 */
package unnamed;

import android.view.ViewTreeObserver;

import com.ferfalk.simplesearchview.SimpleSearchView;
import com.google.android.material.tabs.TabLayout;

public final class SearchTabSyncListener implements ViewTreeObserver.OnPreDrawListener {
    public final SimpleSearchView searchView;
    public final TabLayout tabLayout;


    public SearchTabSyncListener(SimpleSearchView simpleSearchView, TabLayout tabLayout) {
        this.searchView = simpleSearchView;
        this.tabLayout = tabLayout;
    }

    @Override
    public final boolean onPreDraw() {
       // Reading the height in pre-draw means layout has already run, so the value is the measured
       // one.
       int height = tabLayout.getHeight();
        searchView.tabRowHeight = height;
        // Removing itself limits this to the first draw, and returning true lets that draw go
        // ahead.
        tabLayout.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
