/*
 * Keeps a TabLayout in step with a paging view. Each scroll-state change is recorded and passed to
 * the layout, scroll offsets are forwarded with two flags derived from the current and previous
 * state, and the matching tab is selected when a page is selected. The layout is held through a
 * weak reference, so every callback first checks that it has not been collected. States follow the
 * pager convention: 0 idle, 1 dragging, 2 settling.
 */
package unnamed;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;

public final class TabLayoutPageListener extends PageChangeListener {
    public final WeakReference layoutRef;
    public byte scrollState;
    public byte previousScrollState;

    public TabLayoutPageListener(final TabLayout tabLayout) {
        layoutRef = new WeakReference<>(tabLayout);
        scrollState = 0;
        previousScrollState = 0;
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {
        // The previous state lets later callbacks tell a settle that followed a drag from one that
        // started from idle.
        previousScrollState = scrollState;
        scrollState = (byte) state;
        final TabLayout tabLayout = (TabLayout) layoutRef.get();
        if (tabLayout != null) {
            tabLayout.W = scrollState;
        }
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        final TabLayout tabLayout = (TabLayout) layoutRef.get();
        if (tabLayout != null) {
            // b is false only when settling without a preceding drag, and b2 only when settling
            // straight from idle. Idle then settling makes both false; dragging then settling
            // makes both true.
            final boolean b = !(scrollState == 2 && previousScrollState != 1);
            final boolean b2 = !(scrollState == 2 && previousScrollState == 0);
            tabLayout.m(position, positionOffset, b, b2, false);
        }
    }

    @Override
    public final void onPageSelected(final int n) {
        final TabLayout tabLayout = (TabLayout) layoutRef.get();
        if (tabLayout != null) {
            final int selectedTabPosition = tabLayout.getSelectedTabPosition();
            // Selection is skipped when the tab already matches, and pages beyond the tab count
            // are ignored.
            if (selectedTabPosition != n) {
                if (n < tabLayout.getTabCount()) {
                    final byte scrollState = this.scrollState;
                    // The flag is true when idle or when settling straight from idle, and false
                    // while dragging or settling after a drag.
                    final boolean b = scrollState == 0 || (scrollState == 2 && previousScrollState == 0);
                    tabLayout.k(tabLayout.g(n), b);
                }
            }
        }
    }
}
