/* Keeps the contents dialog's selected tab showing its list or its empty view. */
package unnamed;

import androidx.viewpager.widget.ViewPager;

import net.telrario.officereader.ui.fragments.dialogs.ContentsDialogFragment;

public final class ContentsPageListener extends ViewPager.SimpleOnPageChangeListener {
    public final ContentsDialogFragment fragment;

    public ContentsPageListener(ContentsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        fragment.updateTabEmptyState(position);
    }
}
