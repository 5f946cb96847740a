/*
 * Each listener holds one line height. A tap stores it on the fragment, redraws the fragment's
 * views and, if findHost finds a host, sends it the current font size with the new height.
 */
package unnamed;

import android.view.View;

import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

// A line-spacing choice of the reading settings: sets the line height and tells the viewer.
public final class LineSpacingClickListener implements View.OnClickListener {
    public final MarkdownReadingDialogFragment fragment;
    public final float lineHeight;

    public LineSpacingClickListener(MarkdownReadingDialogFragment fragment, float lineHeight) {
        this.fragment = fragment;
        this.lineHeight = lineHeight;
    }

    @Override
    public void onClick(View view) {
        // An exact float match means tapping the height already chosen returns without redrawing
        // or telling the host.
        if (!fragment.canApplyChanges() || fragment.lineHeight == lineHeight) return;
        fragment.lineHeight = lineHeight;
        fragment.refreshViews();
        MarkdownReadingDialogFragment.Host host = fragment.findHost();
        if (host != null) host.onMarkdownReadingStyleChanged(fragment.fontSize, lineHeight);
    }
}
