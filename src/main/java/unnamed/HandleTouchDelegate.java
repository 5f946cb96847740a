package unnamed;

import android.graphics.Rect;
import android.view.TouchDelegate;

import net.telrario.officereader.ui.views.OfficeScrollHandle;

// Sends touches in a margin around the office scroll handle to the handle, so the thin grip is
// easy to catch.
public final class HandleTouchDelegate extends TouchDelegate {

    public HandleTouchDelegate(Rect bounds, OfficeScrollHandle handle) {
        super(bounds, handle);
    }
}
