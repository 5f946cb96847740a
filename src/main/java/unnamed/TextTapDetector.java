/*
 * Gesture listener that toggles the reading chrome on a single tap in the large-text viewer.
 * onDown records whether the upcoming tap should be ignored. onSingleTapUp also checks the shared
 * tapFlags array and rechecks the reader state, because selection and search state can change
 * between down and up.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import net.telrario.officereader.ui.activities.ViewTextActivity;
import net.telrario.officereader.ui.text.LargeTextReader;

public final class TextTapDetector extends GestureDetector.SimpleOnGestureListener {
    public final ViewTextActivity activity;
    public boolean suppressTap;
    public final boolean[] tapFlags;

    public TextTapDetector(ViewTextActivity activity, boolean[] tapFlags) {
        super();
        this.activity = activity;
        this.tapFlags = tapFlags;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        ViewTextActivity activity = this.activity;
        LargeTextReader reader = activity.textReader;
        // Taps are suppressed when no reader exists, text is selected, or the list's scroll state
        // is 2.
        suppressTap = reader == null || reader.hasSelection()
                || activity.binding.largeTextList.getScrollState() == 2;
        // Returning true consumes the down event.
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        // tapFlags is shared with the creator, so setting element 0 to true elsewhere vetoes the
        // toggle.
        if (!suppressTap && !tapFlags[0]) {
            ViewTextActivity activity = this.activity;
            LargeTextReader reader = activity.textReader;
            if (reader != null && !reader.hasSelection() && !activity.binding.appbar.searchview.isSearchOpen) {
                activity.readingChrome.toggle();
            }
        }
        // Always returns false, so the tap is not reported as consumed.
        return false;
    }
}
