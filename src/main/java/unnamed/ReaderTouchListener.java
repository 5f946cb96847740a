package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import net.telrario.officereader.ui.activities.ViewTextActivity;

// Watches touches on the text list without taking them: the tap detector sees every event, and a
// second finger (a pinch) marks the gesture as no tap, so it does not toggle the bars.
public final class ReaderTouchListener implements RecyclerView.OnItemTouchListener {
    public final ViewTextActivity activity;
    public final boolean[] tapConsumed;
    public final GestureDetector gestures;

    public ReaderTouchListener(ViewTextActivity activity, boolean[] tapConsumed, GestureDetector gestures) {
        this.activity = activity;
        this.tapConsumed = tapConsumed;
        this.gestures = gestures;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            tapConsumed[0] = false;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN || event.getPointerCount() > 1) {
            tapConsumed[0] = true;
        }
        gestures.onTouchEvent(event);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
    }
}
