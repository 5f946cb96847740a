/*
 * A scroll view that does not pass its scrolling to a nested-scrolling parent and, on touch-down,
 * asks its ancestors not to intercept the gesture, so drags started inside it stay with it.
 */
package net.telrario.officereader.ui.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public final class HomeFormatScrollView extends NestedScrollView {
    public HomeFormatScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With nested scrolling off, its scroll deltas are not handed to an enclosing
        // nested-scrolling parent.
        setNestedScrollingEnabled(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Keep the parent from intercepting once a touch starts here.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
