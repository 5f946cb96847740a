// The XDW viewer's page touches (kind 3): tracks the gesture and hands it to the reading chrome unless it selects text.
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import net.telrario.officereader.ui.activities.ViewXdwActivity;

public final class WebTouchListener implements View.OnTouchListener {
    public final byte kind;
    public final ViewXdwActivity activity;

    public WebTouchListener(byte kind, ViewXdwActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        TouchTracker tracker = activity.touchTracker;
        if (tracker != null) tracker.track(event);
        boolean selecting = (tracker != null && tracker.longPressed)
                || (activity.selectionController != null && activity.selectionController.hasSelection());
        if (!selecting && activity.readingChrome != null) activity.readingChrome.onTouch(event);
        // The WebView still scrolls and selects by itself.
        return false;
    }
}
