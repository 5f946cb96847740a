/*
 * A ViewPager2 callback that keeps the selected state of a row of buttons in step with the current
 * page.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

// Marks the fallback tab button of the current page as selected.
public final class PageSelectionListener extends ViewPager2.OnPageChangeCallback {
    public final byte kind;
    public final ViewGroup buttons;

    public PageSelectionListener(byte kind, ViewGroup buttons) {
        this.kind = kind;
        this.buttons = buttons;
    }

    @Override
    public void onPageSelected(int position) {
        // Each child's index is treated as its page position; every other button is deselected,
        // and a position past the last child selects none.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).setSelected(i == position);
        }
    }
}
