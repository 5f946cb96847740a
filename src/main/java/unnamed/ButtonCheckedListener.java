/*
 * Passes a newly checked button in one of the comic sheet's toggle groups to the host, then has
 * the fragment refresh its state. If the fragment rejects the option, refreshState runs alone and
 * the host is not told.
 */
package unnamed;

import com.google.android.material.button.MaterialButtonToggleGroup;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.fragments.ComicReadingDialogFragment;

// The comic reading sheet's toggle groups: kind 0 page order, 1 reading mode, 2 spread layout.
public final class ButtonCheckedListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final ComicReadingDialogFragment fragment;
    public final byte kind;

    public ButtonCheckedListener(ComicReadingDialogFragment fragment, byte kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // Unchecked events are dropped. So are any that arrive while fragment.refreshing is true.
        if (!isChecked || fragment.refreshing) return;
        // Group 1 is gated by canShowOptions, and groups 0 and 2 by canRefreshSpreadOptions.
        if (kind == 1 ? !fragment.canShowOptions() : !fragment.canRefreshSpreadOptions()) {
            fragment.refreshState();
            return;
        }
        ComicReadingDialogFragment.Host host = fragment.getComicHost();
        if (kind == 0) {
            host.onComicRightToLeftChanged(checkedId == R.id.comic_spread_order_rtl);
        } else if (kind == 1) {
            int mode = checkedId == R.id.comic_mode_vertical ? 1 : 0;
            // The fragment keeps the last mode, so picking the current one again does nothing. For
            // example, checking vertical while readingMode is already 1 returns before notifying
            // the host.
            if (mode == fragment.readingMode) return;
            fragment.readingMode = mode;
            host.onComicReadingModeChanged(mode);
        } else {
            host.onComicTwoPageLayoutChanged(checkedId == R.id.comic_spread_layout_two);
        }
        fragment.refreshState();
    }
}
