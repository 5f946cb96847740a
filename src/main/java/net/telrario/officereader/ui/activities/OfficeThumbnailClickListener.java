/* Thumbnail pick in the office viewer: shows the clicked page (0-based) while the same document control is still open. */
package net.telrario.officereader.ui.activities;

import net.telrario.office.pg.control.PGControl;
import net.telrario.office.system.Controllable;
import net.telrario.office.wp.control.WPControl;
import net.telrario.officereader.ui.listeners.OnItemClickListener;

/**
 * Bound to the control that was current when the thumbnail dialog opened.
 */
public final class OfficeThumbnailClickListener implements OnItemClickListener {
    public final ViewOfficeActivity activity;
    public final Controllable control;

    public OfficeThumbnailClickListener(ViewOfficeActivity activity, Controllable control) {
        this.activity = activity;
        this.control = control;
    }

    @Override
    public void clicked(int position) {
        // A click is ignored if the document is not ready, the activity has moved to another
        // control, or the position is outside 0..pageCount-1.
        if (!activity.isDocumentReady() || activity.mainControl.getAppControl() != control
                || position < 0 || position >= ViewOfficeActivity.pageCountOf(control)) {
            return;
        }
        // WPControl shows a page view and PGControl a slide; any other control type does nothing.
        if (control instanceof WPControl) {
            ((WPControl) control).showPageView(position);
        } else if (control instanceof PGControl) {
            ((PGControl) control).showSlidePage(position);
        }
    }
}
