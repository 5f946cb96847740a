package net.telrario.officereader.ui.activities.epub;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * Provides a {@link WebFragment} for each page of the book.
 */
public class ViewPagerAdapter extends FragmentStateAdapter {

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
    public Fragment createFragment(int position) {
        // The fragment gets only its position and looks up page content by index.
        return WebFragment.newInstance(position);
    }
}
