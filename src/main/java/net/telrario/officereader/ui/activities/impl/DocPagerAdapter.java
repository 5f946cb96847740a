/*
 * Supplies a ViewPager2 with five fixed pages: home at position 0, then document lists for Word,
 * Excel, PowerPoint and PDF at positions 1 to 4. The order must match the position-to-menu mapping
 * in DocPagerChangeListener.
 */
package net.telrario.officereader.ui.activities.impl;

import net.telrario.officereader.model.DocType;
import net.telrario.officereader.ui.fragments.DocFragment;
import net.telrario.officereader.ui.fragments.HomeFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class DocPagerAdapter extends FragmentStateAdapter {

    public DocPagerAdapter(FragmentManager fm, Lifecycle lifecycle){
        super(fm, lifecycle);
    }

    @Override
    public int getItemCount() {
        // Must stay equal to the number of branches in createFragment below.
        return 5; // Home, Word, Excel, Powerpoint, PDF
    }

    @Override
    public Fragment createFragment(int position) {
        if (position == 0) {
            return new HomeFragment();
        } else if (position == 1) {
            return DocFragment.newInstance(DocType.MS_WORD, 0L);
        } else if (position == 2) {
            return DocFragment.newInstance(DocType.MS_EXCEL, 0L);
        } else if (position == 3) {
            return DocFragment.newInstance(DocType.MS_POWERPOINT, 0L);
        } else if (position == 4) {
            return DocFragment.newInstance(DocType.PDF, 0L);
        }
        // Positions outside 0 to 4 also get a home page, so the adapter never returns null.
        return new HomeFragment();
    }
}
