// RecyclerView's fling/smooth-scroll runner (ViewFlinger), which needs RecyclerView's own package-private state; no constructor reaches it, kept out of the build.
package unnamed;

import android.view.View;
import android.view.animation.BaseInterpolator;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.WeakHashMap;

/**
 * Drives one scroll animation at a time for recyclerView: fling or smoothScrollBy starts the
 * OverScroller at origin (0, 0), and run() is posted each animation frame to feed that frame's
 * movement into the view until the scroller or the view ends it.
 */
public final class RecyclerViewFlinger implements Runnable {

    public final RecyclerView recyclerView;

    /**
     * The OverScroller takes its interpolator only in its constructor, so this field records which
     * one the current scroller was built with; a new scroller is made only when a call asks for a
     * different one.
     */
    public Interpolator interpolator = RecyclerView.F0;
    public OverScroller scroller;
    /**
     * The scroller position seen on the previous frame; run() subtracts it from the current
     * position to get this frame's movement, so every new scroll must reset both to 0.
     */
    public int lastX;
    public int lastY;
    /**
     * animating is true only inside run(); postponed records a postAnimation() request made
     * meanwhile, so run() reposts itself once at its end instead of posting twice.
     */
    public boolean animating = false;
    public boolean postponed = false;

    public RecyclerViewFlinger(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        scroller = new OverScroller(recyclerView.getContext(), RecyclerView.F0);
    }

    public final void fling(int velocityX, int velocityY) {
        RecyclerView recyclerView = this.recyclerView;
        recyclerView.setScrollState(2);
        lastX = lastY = 0;
        Interpolator interpolator = RecyclerView.F0;
        // A fling always uses RecyclerView.F0, replacing any interpolator that a smooth scroll
        // left behind.
        if (this.interpolator != interpolator) {
            this.interpolator = interpolator;
            scroller = new OverScroller(recyclerView.getContext(), interpolator);
        }
        // The bounds are the full int range, so the scroller never clamps the fling; edges are
        // handled in run() from what the view fails to consume.
        scroller.fling(0, 0, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        postAnimation();
    }

    public final void postAnimation() {
        // While run() is executing, the repost is deferred until it finishes.
        if (animating) {
            postponed = true;
            return;
        }

        View recyclerView = this.recyclerView;

        // Removing any pending post first keeps at most one copy of this runnable queued.
        recyclerView.removeCallbacks(this);

        WeakHashMap weakHashMap = AccessibilityUtils.tagCache;
        recyclerView.postOnAnimation(this);
    }

    public final void smoothScrollBy(int dx, int dy, int duration, BaseInterpolator interpolator) {
        Interpolator interpolator1 = interpolator;
        RecyclerView recyclerView = this.recyclerView;
        // Integer.MIN_VALUE asks for a derived duration: 300 ms plus 300 ms per view size along
        // the longer axis, capped at 2000. For dx 300 and dy 100 on a 1000 px wide view that is
        // (0.3 + 1) * 300 = 390 ms; six widths give 2100, which is cut to 2000. When both
        // distances are equal, the height is used.
        if (duration == Integer.MIN_VALUE) {
            // Derive the duration from the larger scroll distance relative to the view size.
            int abs = Math.abs(dx);
            int abs2 = Math.abs(dy);
            boolean z = abs > abs2;

            int width;
            if (z) {
                width = recyclerView.getWidth();
            } else {
                abs = abs2;
                width = recyclerView.getHeight();
            }

            // With a zero size the float division gives infinity, which the cast turns into
            // Integer.MAX_VALUE and the cap into 2000; zero distance over zero size gives NaN,
            // which casts to a duration of 0.
            float f = width;
            int min = (int) ((((float) abs) / f + 1.0f) * 300.0f);

            duration = Math.min(min, 2000);
        }

        // A null interpolator falls back to RecyclerView.F0, so passing null after a custom one
        // still rebuilds the scroller.
        if (interpolator == null) {
            interpolator1 = RecyclerView.F0;
        }
        if (this.interpolator != interpolator1) {
            this.interpolator = interpolator1;
            scroller = new OverScroller(recyclerView.getContext(), interpolator1);
        }
        lastX = lastY = 0;
        recyclerView.setScrollState(2);
        scroller.startScroll(0, 0, dx, dy, duration);
        postAnimation();
    }

    @Override
    public final void run() {
        RecyclerView recyclerView = this.recyclerView;

        int[] iArr = recyclerView.u0;

        // Without recyclerView.n the animation is dropped: both the pending post and the scroller
        // are stopped, and animating and postponed are left as they were.
        if (recyclerView.n == null) {
            recyclerView.removeCallbacks(this);
            scroller.abortAnimation();
            return;
        }

        // Cleared on entry so that only requests made during this frame cause the repost at the
        // end.
        postponed = false;
        animating = true;

        recyclerView.o();

        OverScroller overScroller = scroller;
        if (overScroller.computeScrollOffset()) {
            int x = overScroller.getCurrX();
            int y = overScroller.getCurrY();
            // The scroller works in absolute positions from 0; for example, currX 120 after lastX
            // 80 gives deltaX 40 for this frame.
            int deltaX = x - lastX;
            int deltaY = y - lastY;

            lastX = x;
            lastY = y;

            int remainingX = RecyclerView.n(deltaX, recyclerView.I, recyclerView.K, recyclerView.getWidth());
            int remainingY = RecyclerView.n(deltaY, recyclerView.J, recyclerView.L, recyclerView.getHeight());

            int[] iArrA = recyclerView.u0;
            iArrA[0] = 0;
            iArrA[1] = 0;

            // Nested pre-scroll: subtract what the parent consumed.
            if (recyclerView.u(remainingX, remainingY, iArrA, null, 1)) {
                remainingX -= iArr[0];
                remainingY -= iArr[1];
            }

            if (recyclerView.getOverScrollMode() != 2) {
                recyclerView.m(remainingX, remainingY);
            }

            int consumedX;
            int consumedY;

            if (recyclerView.m != null) {
                iArr[0] = 0;
                iArr[1] = 0;

                recyclerView.g0(remainingX, remainingY, iArr);
                consumedX = iArr[0];
                consumedY = iArr[1];
                remainingX -= consumedX;
                remainingY -= consumedY;

                PositionScroller positionScroller = recyclerView.n.e_2;
                // A running position scroller whose target lies past the end is retargeted to the
                // last item, so target 50 with 40 items becomes 39; with no items it is stopped
                // instead.
                if (positionScroller != null && !positionScroller.pendingStart && positionScroller.running) {
                    int itemCount = recyclerView.i0.b();
                    if (itemCount == 0) {
                        positionScroller.stop();
                    } else if (positionScroller.targetPosition >= itemCount) {
                        positionScroller.targetPosition = itemCount - 1;
                        positionScroller.onAnimation(consumedX, consumedY);
                    } else {
                        positionScroller.onAnimation(consumedX, consumedY);
                    }
                }
            } else {
                consumedX = 0;
                consumedY = 0;
            }

            if (recyclerView.p.isEmpty() ^ true) {
                recyclerView.invalidate();
            }

            int[] iArrB = recyclerView.u0;
            iArrB[0] = 0;
            iArrB[1] = 0;

            recyclerView.v(consumedX, consumedY, remainingX, remainingY, null, 1, iArrB);
            // What remains after subtracting the values v(...) leaves in iArr decides below
            // whether scrolling carries on.
            int unconsumedX = remainingX - iArr[0];
            int unconsumedY = remainingY - iArr[1];

            if (consumedX != 0 || consumedY != 0) {
                recyclerView.w(consumedX, consumedY);
            }

            if (!RecyclerView.c(recyclerView)) {
                recyclerView.invalidate();
            }

            int finishedX = overScroller.getCurrX() == overScroller.getFinalX() ? 1 : 0;
            int finishedY = overScroller.getCurrY() == overScroller.getFinalY() ? 1 : 0;

            int doneScrolling = 0;

            int velocityX;

            // Scrolling continues only while the scroller is unfinished and some axis has neither
            // reached its final position nor left anything unconsumed; a 15 px leftover on the
            // only moving axis, for example, ends it.
            if (!(!overScroller.isFinished()
                    && (finishedX == 0 && unconsumedX == 0 || finishedY == 0 && unconsumedY == 0))) {
                doneScrolling = 1;
            }

            PositionScroller positionScroller = recyclerView.n.e_2;
            if ((positionScroller == null || !positionScroller.pendingStart) && doneScrolling != 0) {
                if (recyclerView.getOverScrollMode() != 2) {

                    int velocity = (int) overScroller.getCurrVelocity();

                    int velocityY;

                    if (unconsumedX < 0) {
                        velocityX = -velocity;
                    } else if (unconsumedX > 0) {
                        velocityX = velocity;
                    } else {
                        velocityX = 0;
                    }

                    if (unconsumedY < 0) {
                        velocityY = -velocity;
                    } else if (unconsumedY > 0) {
                        velocityY = velocity;
                    } else {
                        velocityY = 0;
                    }

                    if (velocityX < 0) {
                        recyclerView.y();
                        if (recyclerView.I.isFinished()) {
                            recyclerView.I.onAbsorb(-velocityX);
                        }
                    } else if (velocityX > 0) {
                        recyclerView.z();
                        if (recyclerView.K.isFinished()) {
                            recyclerView.K.onAbsorb(velocityX);
                        }
                    }
                    if (velocityY < 0) {
                        recyclerView.A();
                        if (recyclerView.J.isFinished()) {
                            recyclerView.J.onAbsorb(-velocityY);
                        }
                    } else if (velocityY > 0) {
                        recyclerView.x();
                        if (recyclerView.L.isFinished()) {
                            recyclerView.L.onAbsorb(velocityY);
                        }
                    }
                    if (velocityX != 0 || velocityY != 0) {
                        WeakHashMap weakHashMap = AccessibilityUtils.tagCache;
                        recyclerView.postInvalidateOnAnimation();
                    }
                }

                // Finishing resets the state's positions to -1 and its count to 0.
                NestedScrollState state = recyclerView.h0;
                int[] iArr2 = state.positions;
                if (iArr2 != null) {
                    Arrays.fill(iArr2, -1);
                }
                state.count = 0;
            } else {
                // Called while animating is true, so this only sets postponed; the actual repost
                // happens at the end of run().
                postAnimation();
                androidx.recyclerview.widget.a onScrollListener = recyclerView.g0;
                if (onScrollListener != null) {
                    onScrollListener.a(recyclerView, consumedX, consumedY);
                }
            }
        }

        // A position scroller still waiting to start gets a zero-movement step on every frame,
        // even when the scroller produced no new offset.
        PositionScroller positionScroller = recyclerView.n.e_2;
        if (positionScroller != null && positionScroller.pendingStart) {
            positionScroller.onAnimation(0, 0);
        }

        animating = false;
        // A repost requested during this frame keeps the scroll going; otherwise the scroll state
        // drops to 0 and n0(1) is called.
        if (postponed) {
            recyclerView.removeCallbacks(this);

            WeakHashMap weakHashMap = AccessibilityUtils.tagCache;
            recyclerView.postOnAnimation(this);
            return;
        }

        recyclerView.setScrollState(0);
        recyclerView.n0(1);
    }
}
