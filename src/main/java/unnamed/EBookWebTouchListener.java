/*
 * Watches touches on an e-book page web view. Each event is first forwarded to the host activity
 * when it is an EBookWebViewHost. Inside the EPUB and MOBI viewers, a small state machine then
 * decides whether a one-finger horizontal swipe stays with the web view or goes to its parent, by
 * toggling requestDisallowInterceptTouchEvent. Finally, a lazily built GestureDetector turns taps
 * and long presses into viewer callbacks. The swipe state lives in one SwipeGestureState created
 * in the constructor, and it is reset on up, cancel and window detachment.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.webkit.WebView;

import net.telrario.officereader.ui.activities.ViewEpubActivity;
import net.telrario.officereader.ui.activities.ViewMobiActivity;
import net.telrario.officereader.ui.activities.epub.EBookWebViewHost;
import net.telrario.officereader.ui.activities.epub.WebFragment;

public final class EBookWebTouchListener
implements android.view.View.OnTouchListener,
android.view.View.OnAttachStateChangeListener
{
    @Override
    public final boolean onTouch(
        final View v,
        final MotionEvent motionEvent
    )
    {
        // getActivity returns null once the fragment is detached; instanceof then fails and
        // forwarding is skipped.
        final WebFragment fragment = this.fragment;
        final android.app.Activity activity = fragment.getActivity();
        if (activity instanceof EBookWebViewHost)
        {
            ((EBookWebViewHost)activity).onEBookTouch(webView,motionEvent);
        }
        // Without swipe state, the event goes straight to the gesture detector below.
        final SwipeGestureState t = touchState;
        if (t != null)
        {
            // Masked action codes: 0 DOWN, 1 UP, 2 MOVE, 3 CANCEL, 5 POINTER_DOWN. Any other code,
            // such as POINTER_UP, only re-sends the current intercept choice.
            final int action = motionEvent.getActionMasked();
            if (action != 0)
            {
                if (action != 1)
                {
                    if (action == 2)
                    {
                        // A move while the state is 0 is ignored by the swipe logic.
                        if (t.state != 0)
                        {
                            // A second finger on a move abandons swipe tracking.
                            if
                                    (motionEvent.getPointerCount() > 1)
                            {
                                t.release(webView);
                            }
                            else if (t.state == 1)
                            {
                                final int i =
                                    motionEvent.findPointerIndex(t.pointerId);
                                // If the first pointer's id is no longer in the event, that finger
                                // has gone and the gesture is released.
                                if (i < 0)
                                {
                                    t.release(webView);
                                }
                                else
                                {
                                    final float width = Math.abs(
                                            motionEvent.getX(i)
                                                - t.downX
                                        );
                                    final float height = Math.abs(
                                            motionEvent.getY(i)
                                                - t.downY
                                        );
                                    // Nothing is decided until the finger moves farther than the
                                    // scaled touch slop along either axis.
                                    final float slop = t.touchSlop;
                                    if (
                                        Math.max(width,height)
                                            >
                                            slop
                                    )
                                    {
                                        // Motion that is mostly vertical (dy at least dx) keeps
                                        // the gesture in the web view as state 2.
                                        if (height >= width)
                                        {
                                            t.state = 2;
                                        }
                                        else if (width > height * 1.5F)
                                        {
                                            // A clearly horizontal move (dx over 1.5 times dy)
                                            // stays in the web view (state 2) if it can still
                                            // scroll that way; otherwise state 3 lets the parent
                                            // take it. Example: from (100,100) to (70,110) gives
                                            // dx 30 and dy 10, and the finger is moving left, so
                                            // canScrollRight decides. With dx 20 and dy 15,
                                            // neither branch matches, the state stays 1 and later
                                            // moves decide.
                                            t.state = (motionEvent.getX(i) < t.downX
                                                ? t.canScrollRight
                                                : t.canScrollLeft)
                                                ? (byte) 2 : (byte) 3;
                                        }
                                    }
                                }
                            }
                            // Only state 3 lets the parent intercept; states 1 and 2 keep blocking
                            // it, and the request is repeated on every move.
                            final boolean disallow =
                                t.state != 3;
                            final ViewParent parentNow =
                                webView.getParent();
                            if (parentNow != null)
                            {
                                parentNow.requestDisallowInterceptTouchEvent(
                                    disallow
                                );
                            }
                        }
                    }
                    else if (action != 3)
                    {
                        // A second pointer going down releases the swipe, just as a multi-pointer
                        // move does.
                        if (action == 5)
                        {
                            t.release(webView);
                        }
                        else if (t.state != 0)
                        {
                            // Other actions re-apply the current intercept choice to the parent.
                            final boolean disallow = t.state != 3;
                            final ViewParent parentNow =
                                webView.getParent();
                            if (parentNow != null)
                            {
                                parentNow.requestDisallowInterceptTouchEvent(
                                    disallow
                                );
                            }
                        }
                    }
                    else
                    {
                        // Cancel ends tracking.
                        t.reset(webView);
                    }
                }
                else
                {
                    // Up ends tracking.
                    t.reset(webView);
                }
            }
            else
            {
                // Down starts a new decision: state 1, the first pointer's id and position, and
                // whether the web view can scroll left (-1) or right (1). These are captured now
                // so that later moves compare against the start.
                t.state = 1;
                t.pointerId = motionEvent.getPointerId(0);
                t.downX = motionEvent.getX();
                t.downY = motionEvent.getY();
                t.canScrollLeft = SwipeGestureState.canScrollHorizontally(
                    -1,
                    webView
                );
                t.canScrollRight = SwipeGestureState.canScrollHorizontally(
                    1,
                    webView
                );
                // Until the direction is known, the parent is barred from taking the gesture.
                final ViewParent parentNow = webView.getParent();
                if (parentNow != null)
                {
                    parentNow.requestDisallowInterceptTouchEvent(
                        true
                    );
                }
            }
        }
        GestureDetector d = gestureDetector;
        GestureDetector builtD;
        // The detector is built on the first touch and kept in the field, so its tap timing
        // carries across events. It receives every event, including those that released the swipe.
        if (d==null)
        {
            d = new GestureDetector(
                WebFragment.activityOf(fragment),
                new GestureDetector.SimpleOnGestureListener()
                {
                    // A confirmed tap or a long press on the current page goes to the viewer.
                    @Override
                    public boolean onSingleTapConfirmed(final MotionEvent e)
                    {
                        final android.app.Activity host = fragment.getActivity();
                        if (!isActiveWebView()) return false;
                        if (host instanceof ViewEpubActivity) ((ViewEpubActivity) host).onClickedFromWebView(null);
                        else if (host instanceof ViewMobiActivity) ((ViewMobiActivity) host).onClickedFromWebView(null);
                        return false;
                    }

                    @Override
                    public void onLongPress(final MotionEvent e)
                    {
                        final android.app.Activity host = fragment.getActivity();
                        if (!isActiveWebView()) return;
                        if (host instanceof ViewEpubActivity) ((ViewEpubActivity) host).onLongClickedFromWebView();
                        else if (host instanceof ViewMobiActivity) ((ViewMobiActivity) host).onLongClickedFromWebView();
                    }
                }
            );
            gestureDetector = d;
            builtD=d;
        }
        else
        {
            builtD=d;
        }
        builtD.onTouchEvent(motionEvent);
        // Returning false leaves the event unconsumed, so the web view still handles it itself.
        return false;
    }

    @Override
    public final void onViewAttachedToWindow(final View v) {}

    /**
     * Resets the swipe tracking when the web view is detached.
     */
    @Override
    public final void onViewDetachedFromWindow(final View v)
    {
        final SwipeGestureState t = touchState;
        if (t != null)
        {
            t.reset(webView);
        }
    }

    /**
     * Null until the first touch reaches onTouch.
     */
    public GestureDetector gestureDetector;

    /**
     * Fragment that hosts the web view.
     */
    public final WebFragment fragment;

    /**
     * Target web view.
     */
    public final WebView webView;

    /**
     * Horizontal swipe tracking state; null outside the EPUB and MOBI viewers.
     */
    public final SwipeGestureState touchState;

    public EBookWebTouchListener(
        final WebFragment fragment,
        final WebView webView
    )
    {
        this.fragment = fragment;
        this.webView = webView;
        final android.app.Activity activity = fragment.getActivity();
        // Whether to track swipes is decided once, from the activity at construction; a fragment
        // with no activity yet gets no tracking.
        boolean ebook =
            (activity instanceof ViewEpubActivity
                    ||
                    activity instanceof ViewMobiActivity);
        // The threshold is the platform's scaled touch slop for this web view's context.
        this.touchState = ebook
            ? new SwipeGestureState(
                               ViewConfiguration.get(
                                       webView.getContext()
                                   ).getScaledTouchSlop()
                          )
            : null;
        // The attach-state listener is registered only when there is swipe state to reset.
        if (this.touchState != null)
        {
            webView.addOnAttachStateChangeListener(
                this
            );
        }
    }

    /**
     * Tests whether this listener still belongs to the current host page view.
     */
    public final boolean isActiveWebView()
    {
        final WebFragment fragment = this.fragment;
        final android.app.Activity activity = fragment.getActivity();
        // All four checks must hold: the fragment still holds this web view, the view is attached,
        // the host is an EBookWebViewHost, and the host reports this view as its current page. A
        // listener left on a replaced view therefore ignores taps and long presses.
        return
            fragment.webView == webView
                &&
                webView.isAttachedToWindow()
                &&
                activity
                    instanceof
                    EBookWebViewHost
                &&
                ((EBookWebViewHost) activity)
                    .getCurrentEBookWebView()
                    == webView;
    }
}
