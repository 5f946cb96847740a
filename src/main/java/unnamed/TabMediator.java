/*
 * Holds the home tabs, their pager and a TabAttacher built from the same pair; the static arrays
 * give, by page position, the icon and label TabAttacher applies.
 */
package unnamed;

import android.widget.HorizontalScrollView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import net.telrario.officereader.R;

// Joins the home tab's TabLayout to its pager (all, recent, starred), with an icon-button row as fallback.
public final class TabMediator {
    /**
     * Entry i here must stay paired with entry i of tabDescriptions.
     */
    public static final int[] tabIcons = {R.drawable.ic_home_tab_all_24dp, R.drawable.ic_home_tab_recent_24dp,
            R.drawable.ic_home_tab_star_24dp};
    public static final int[] tabDescriptions = {R.string.lbl_all_documents, R.string.lbl_recent_files,
            R.string.lbl_starred_files};

    public final TabLayout tabs;
    public final ViewPager2 viewPager;
    public final TabAttacher attacher;
    public PageSelectionListener pageListener;
    public HorizontalScrollView fallbackTabs;

    public TabMediator(TabLayout tabs, ViewPager2 viewPager) {
        this.tabs = tabs;
        this.viewPager = viewPager;
        // Building the attacher does not link tabs and pager; attach must still be called.
        this.attacher = new TabAttacher(tabs, viewPager);
    }
}
