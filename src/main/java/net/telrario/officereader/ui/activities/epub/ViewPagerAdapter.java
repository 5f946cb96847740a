package net.telrario.officereader.ui.activities.epub;

import net.telrario.officereader.ui.adapters.RestorableFragmentStateAdapter;

import unnamed.FragmentManager;
import unnamed.FragmentHost;
import androidx.lifecycle.Lifecycle;

/**
 * Provides a {@link WebFragment} for each page of the book.
 */
public class ViewPagerAdapter extends RestorableFragmentStateAdapter {

    /**
     * Fixed at construction, so a new adapter is needed when the document changes.
     */
    public final int pageCount;

    /**
     * @param fragmentManager the host's fragment manager ({@code getSupportFragmentManager()})
     * @param lifecycle       the host's lifecycle ({@code getLifecycle()})
     * @param pageCount       the number of pages; negative values count as zero
     */
    public ViewPagerAdapter(FragmentManager fragmentManager,
                             Lifecycle lifecycle,
                             int pageCount) {
        super(fragmentManager, lifecycle);
        this.pageCount = Math.max(0, pageCount);
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }

    @Override
    public FragmentHost createFragment(int position) {
        // The fragment gets only its position and looks up page content by index.
        return WebFragment.newInstance(position);
    }
}
