/*
 * Builds a new fragment for a page position whenever ViewPager2 asks; FragmentStateAdapter keeps
 * these fragments and their saved state through the given manager and lifecycle.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import net.telrario.officereader.ui.fragments.home.AllDocsFragment;
import net.telrario.officereader.ui.fragments.home.RecentFragment;
import net.telrario.officereader.ui.fragments.home.StarFragment;

// The home tab's three lists: 0 all documents, 1 recent files, 2 starred files.
public final class HomePagerAdapter extends FragmentStateAdapter {

    public HomePagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @Override
    public Fragment createFragment(int position) {
        if (position == 1) {
            return new RecentFragment();
        }
        if (position == 2) {
            return new StarFragment();
        }
        // Any position other than 1 or 2, including 0, gets the all-documents list.
        return new AllDocsFragment();
    }

    @Override
    public int getItemCount() {
        // Fixed at three, so ViewPager2 asks createFragment only for positions 0 to 2.
        return 3;
    }
}
