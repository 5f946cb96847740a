// Feeds a reading WebView's touches to its gesture detector and leaves them to the WebView as well (0 JTD, 1 UDF).
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class GestureTouchListener implements View.OnTouchListener {
    public final GestureDetector detector;
    public final byte kind;

    public GestureTouchListener(GestureDetector detector, byte kind) {
        this.detector = detector;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (detector != null) detector.onTouchEvent(event);
        return false;
    }
}
