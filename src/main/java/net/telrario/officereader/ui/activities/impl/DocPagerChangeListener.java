/*
 * Keeps the bottom navigation in step when the user swipes the document pager. onPageSelected maps
 * the page position to the matching menu item, using the same order as DocPagerAdapter. The other
 * two callbacks do nothing.
 */
package net.telrario.officereader.ui.activities.impl;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityMainBinding;
import net.telrario.officereader.ui.activities.MainActivity;

import androidx.viewpager2.widget.ViewPager2;

public class DocPagerChangeListener extends ViewPager2.OnPageChangeCallback {

    public final MainActivity activity;
    public final ActivityMainBinding binding;

    public DocPagerChangeListener(MainActivity activity, ActivityMainBinding binding) {
        this.activity = activity;
        this.binding = binding;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Skips positions the activity already shows, so a change that came from the menu does not
        // select the menu item again.
        if (activity.getSelectedPosition() == position) return;
        
        // Positions outside 1 to 4 fall back to the home item.
        int menuId = R.id.menu_home;
        if (position == 1) menuId = R.id.menu_word;
        else if (position == 2) menuId = R.id.menu_excel;
        else if (position == 3) menuId = R.id.menu_powerpoint;
        else if (position == 4) menuId = R.id.menu_pdf;
        
        binding.bottomNavigation.setSelectedItemId(menuId);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
