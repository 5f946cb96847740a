/*
 * A RecyclerView that lets the attached pinch handler take over two-finger gestures before
 * scrolling and the rows see them. While the pinch is active, the visible rows are only scaled and
 * shifted. When the fingers lift, the new zoom is stored, all rows rebind, and the list scrolls
 * back to the text offset that was under the starting pinch centre. Once a gesture is claimed, one
 * synthetic cancel goes down the normal path, and every later event of that gesture is consumed.
 */
package net.telrario.officereader.ui.text;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.PinchHandler;
import unnamed.PinchZoomHandler;
import unnamed.ReaderTextView;
import unnamed.ReaderViewHolder;

public final class TextReadingRecyclerView extends RecyclerView {

    @Nullable
    public PinchHandler pinchHandler;
    /**
     * True from the synthetic cancel until the gesture's final UP or CANCEL. It is also cleared on
     * DOWN and whenever the handler changes.
     */
    public boolean cancelSent;

    public TextReadingRecyclerView(
            @NonNull Context context,
            @Nullable AttributeSet attributeSet
    ) {
        super(context, attributeSet);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            cancelSent = false;
        }

        boolean claimed = false;

        if (pinchHandler != null) {
            PinchZoomHandler pinch = (PinchZoomHandler) pinchHandler;
            int pinchAction = event.getActionMasked();
            // A new gesture forgets any tracked pointers and scaling, so it is never claimed on
            // DOWN.
            if (pinchAction == MotionEvent.ACTION_DOWN) {
                pinch.secondPointerId = -1;
                pinch.firstPointerId = -1;
                pinch.scaling = false;
                claimed = pinch.scaling;
            } else if (pinchAction == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2
                    && !pinch.reader.hasSelection()) {
                // Remember the pinch centre, its span and the text offset under it
                float x = event.getX(0);
                pinch.startFocusX = (event.getX(1) + x) / 2.0F;
                float y = event.getY(0);
                pinch.startFocusY = (event.getY(1) + y) / 2.0F;
                pinch.startSpan = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                View view = pinch.reader.recyclerView.findChildViewUnder(pinch.startFocusX, pinch.startFocusY);
                // Spans under one pixel are ignored, which keeps the later division by startSpan
                // meaningful, and the pinch centre must lie over a text row.
                if (!(pinch.startSpan < 1.0F) && view instanceof ReaderTextView) {
                    ReaderViewHolder holder = (ReaderViewHolder) pinch.reader.recyclerView.getChildViewHolder(view);
                    Layout layout = holder.textView.getLayout();
                    if (holder.chunk != null && layout != null) {
                        int line = layout.getLineForVertical((int) (pinch.startFocusY - view.getTop()
                                - holder.textView.getTotalPaddingTop()));
                        pinch.anchorOffset = holder.chunk.start + layout.getOffsetForHorizontal(line,
                                pinch.startFocusX - view.getLeft() - holder.textView.getTotalPaddingLeft());
                        // Pointer ids are stored only once an anchor offset exists, and MOVE
                        // handling depends on them, so a pinch that starts off the text is never
                        // scaled.
                        pinch.firstPointerId = event.getPointerId(0);
                        pinch.secondPointerId = event.getPointerId(1);
                        pinch.scale = pinch.reader.zoom;
                        claimed = pinch.scaling;
                    }
                }
            } else if (pinchAction == MotionEvent.ACTION_MOVE && pinch.firstPointerId >= 0) {
                int firstIndex = event.findPointerIndex(pinch.firstPointerId);
                int secondIndex = event.findPointerIndex(pinch.secondPointerId);
                if (firstIndex >= 0 && secondIndex >= 0) {
                    float span = (float) Math.hypot(event.getX(firstIndex) - event.getX(secondIndex),
                            event.getY(firstIndex) - event.getY(secondIndex));
                    // Until the finger distance changes by more than touchSlop, nothing is claimed
                    // and normal scrolling goes on.
                    if (!pinch.scaling && Math.abs(span - pinch.startSpan) <= pinch.touchSlop) {
                        claimed = false;
                    } else {
                        // On the first crossing of the slop, the search viewport is disarmed and
                        // any fling is stopped, so the list holds still under the fingers.
                        if (!pinch.scaling) {
                            LargeTextReader reader = pinch.reader;
                            reader.searchViewportArmed = false;
                            reader.recyclerView.stopScroll();
                            pinch.scaling = true;
                        }
                        // Scale follows the span ratio and is clamped, for example zoom 1.0, start
                        // span 200 and span 300 give 1.5, while span 800 would give 4.0 and is
                        // clamped to 3.0.
                        pinch.scale = Math.max(0.5F, Math.min(3.0F, pinch.reader.zoom * span / pinch.startSpan));
                        float x = event.getX(firstIndex);
                        float focusX = (event.getX(secondIndex) + x) * 0.5F;
                        float y = event.getY(firstIndex);
                        pinch.focusY = (event.getY(secondIndex) + y) * 0.5F;
                        // Scale the visible rows around the pinch start until the gesture ends
                        for (int i = 0; i < pinch.reader.recyclerView.getChildCount(); i++) {
                            View child = pinch.reader.recyclerView.getChildAt(i);
                            child.setPivotX(pinch.startFocusX - child.getLeft());
                            child.setPivotY(pinch.startFocusY - child.getTop());
                            // Rows are already laid out at the current zoom, so only the ratio is
                            // applied, for example zoom 1.5 pinched to 2.25 scales rows by 1.5.
                            // The translation follows any drift of the pinch centre.
                            child.setScaleX(pinch.scale / pinch.reader.zoom);
                            child.setScaleY(pinch.scale / pinch.reader.zoom);
                            child.setTranslationX(focusX - pinch.startFocusX);
                            child.setTranslationY(pinch.focusY - pinch.startFocusY);
                        }
                        claimed = pinch.scaling;
                    }
                } else {
                    // If one of the tracked pointers is missing from this event, the gesture keeps
                    // its current claim.
                    claimed = pinch.scaling;
                }
            } else {
                // The pinch ends on UP, on CANCEL or when one of the two tracked fingers lifts;
                // lifting any other finger is ignored.
                if (pinchAction == MotionEvent.ACTION_CANCEL || pinchAction == MotionEvent.ACTION_UP
                        || pinchAction == MotionEvent.ACTION_POINTER_UP
                        && (event.getPointerId(event.getActionIndex()) == pinch.firstPointerId
                        || event.getPointerId(event.getActionIndex()) == pinch.secondPointerId)) {
                    if (pinch.scaling && pinch.firstPointerId >= 0) {
                        pinch.reset();
                        // A cancelled gesture keeps the old zoom, and changes of 0.002 or less are
                        // dropped.
                        if (!pinch.reader.closed && pinchAction != MotionEvent.ACTION_CANCEL
                                && Math.abs(pinch.scale - pinch.reader.zoom) > 0.002F) {
                            LargeTextReader reader = pinch.reader;
                            reader.zoom = pinch.scale;
                            reader.adapter.notifyDataSetChanged();
                            long anchorOffset = pinch.anchorOffset;
                            // The line argument is the final pinch centre measured from the list's
                            // top padding, so the anchored text lands near where the fingers were.
                            pinch.reader.scrollTo(Math.round(pinch.focusY) - pinch.reader.recyclerView.getPaddingTop(),
                                    anchorOffset);
                        }
                    }
                    pinch.secondPointerId = -1;
                    pinch.firstPointerId = -1;
                }
                claimed = pinch.scaling;
            }
        }

        // One cancel is sent per gesture, built as a copy of the current event and recycled in
        // finally even if dispatch throws.
        if (claimed && !cancelSent) {
            cancelSent = true;

            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);

            try {
                super.dispatchTouchEvent(cancel);
            } finally {
                cancel.recycle();
            }
        }

        // After the cancel, events of the gesture go no further and are reported as handled.
        if (cancelSent) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                cancelSent = false;
            }

            return true;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Clearing cancelSent keeps a swap made mid-gesture from swallowing the next events.
     */
    public void setPinchHandler(@Nullable PinchHandler pinchHandler) {
        this.pinchHandler = pinchHandler;
        cancelSent = false;
    }

}
