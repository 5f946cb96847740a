/*
 * Wraps a TabLayoutMediator that labels each tab from TabMediator's static arrays, and records in
 * attached whether attach or detach ran last.
 */
package unnamed;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

// Attaches the home tabs to the pager, each tab with its icon and text.
public final class TabAttacher {
    public final TabLayoutMediator mediator;
    public boolean attached;

    public TabAttacher(TabLayout tabs, ViewPager2 viewPager) {
        mediator = new TabLayoutMediator(tabs, viewPager, (tab, position) -> {
            // Position indexes both three-entry arrays, so a pager with more than three pages
            // would throw here.
            tab.setIcon(TabMediator.tabIcons[position]);
            tab.setText(TabMediator.tabDescriptions[position]);
        });
    }

    public void attach() {
        mediator.attach();
        attached = true;
    }

    public void detach() {
        mediator.detach();
        attached = false;
    }
}
