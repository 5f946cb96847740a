/*
 * Detects a tap from raw touch events and reports it through OnClickListener without consuming any
 * event. A press counts as a click when the pointer stays within touchSlop dp of where it went
 * down and is released within CLICK_TIMEOUT_MS. The down handler resets the shared time, position
 * and flag that the move and up handlers read.
 */
package net.telrario.officereader.ui.listeners;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class OnClickWithOnTouchListener implements View.OnTouchListener {

    static final int CLICK_TIMEOUT_MS = 1000; // Milliseconds
    /**
     * Compared against distances converted to dp, so the threshold does not depend on screen
     * density.
     */
    static final int touchSlop = 15; // dp
    private long downTime;
    private float downX;
    private float downY;
    private boolean isClick;

    private final Context context;
    private final OnClickListener listener;

    public interface OnClickListener{
        public void onClick();
    }

    public OnClickWithOnTouchListener(final Context context, final OnClickListener listener) {
        this.context = context;
        this.listener= listener;
    }

    /**
     * At a density of 3.0, a 60 px move is 20 dp, which exceeds touchSlop and cancels the click.
     */
    private float distanceInDp(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
        return pxToDp(context, distanceInPx);
    }

    public static float pxToDp(final Context context, final float px) {
        // Without a context every distance is 0, so movement never cancels a click.
        if(context == null) return 0f;
        return px / context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(listener == null) {
            return false;
        }

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                isClick = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float distanceInDp = distanceInDp(downX, downY, motionEvent.getX(), motionEvent.getY());
                if(isClick && distanceInDp > touchSlop) {
                    isClick = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                long upTime = System.currentTimeMillis();
                if (upTime - downTime < CLICK_TIMEOUT_MS && isClick) {
                    listener.onClick();
                }
                break;
        }

        // Always false, so the view still receives and handles every event itself.
        return false;
    }

}
