/*
 * Moves a pager to the tab's position when that tab is selected, and does nothing on reset. The
 * variant byte decides whether the stored ViewGroup is treated as a ViewPager or as a ViewPager2.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

public final class PagerSelectionListener implements PagerListener {
    public final byte variant;
    public final ViewGroup pager;

    public PagerSelectionListener(ViewGroup pager, byte variant) {
        this.variant = variant;
        this.pager = pager;
    }

    @Override
    public void onReset() {
    }

    @Override
    public void selectPage(TabHolder tabInfo) {
        // Variant 0 casts to ViewPager; any other value casts to ViewPager2 and scrolls smoothly.
        // The view passed in must match the variant, or the cast throws.
        switch (this.variant) {
            case 0:
                ((ViewPager) this.pager).setCurrentItem(tabInfo.position);
                return;
            default:
                ((ViewPager2) this.pager).setCurrentItem(tabInfo.position, true);
                return;
        }
    }
}
