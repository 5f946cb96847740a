/*
 * Refreshes the HTML editor's layout whenever the observed view's layout changes; both kind
 * branches call refreshLayout and ignore the new and old bounds.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;
import net.telrario.officereader.ui.fragments.dialogs.ContentsDialogFragment;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {

    public final byte kind;
    public final Object activity;
    public LinearLayout heading;
    public TextView title;
    public TextView sum;

    /** The contents dialog's heading: restacks title and page summary when its width changes. */
    public LayoutChangeListener(ContentsDialogFragment fragment, LinearLayout heading, TextView title, TextView sum) {
        this(fragment, (byte) 4);
        this.heading = heading;
        this.title = title;
        this.sum = sum;
    }

    @Override
    public final void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
        boolean resized = r - l != oldR - oldL || b - t != oldB - oldT;
        if (activity instanceof ContentsDialogFragment) {
            if (r - l != oldR - oldL) ContentsDialogFragment.adjustHeadingLayout(heading, title, sum);
            return;
        }
        if (activity instanceof ViewPdfActivity) {
            // 0 app bar, 1 footer, 2 and 3 the page view: only a change of size moves the viewport.
            ViewPdfActivity pdf = (ViewPdfActivity) activity;
            if (!resized) return;
            switch (kind) {
                case 0, 3 -> pdf.updateMargins();
                case 1 -> {
                    pdf.updateViewportInsets(pdf.systemUiVisible);
                    pdf.updatePageIndicatorMargin();
                }
                default -> pdf.updateViewportInsets(pdf.systemUiVisible);
            }
            return;
        }
        EditHtmlActivity activity = (EditHtmlActivity) this.activity;
        switch (kind) {
            case 0 -> {
                activity.updateToolbarLayout();
            }

            default -> {
                activity.updateToolbarLayout();
            }
        }
    }

    /**
     * For the HTML editor kind selects between two identical branches, so any byte value gives the
     * same behaviour; the PDF viewer passes kinds 0-3.
     */
    public LayoutChangeListener(Object activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

}
