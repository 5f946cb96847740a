/*
 * Runs one of three jobs on an InsetHost, chosen by the action byte. Action 0 measures how far the
 * view's bottom edge sits above the window's bottom and grows the bottom margin until that gap
 * covers bottomInset. Action 1 calls show. Any other value plays the view's entrance animation: a
 * fade plus scale, or a slide up from below. Durations, interpolators and appliedBottomInset are
 * read from or written to the shared host, and the animators report back to it through listeners
 * tagged with bytes.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public final class InsetTask implements Runnable {
    /**
     * Selects the branch in run: 0 applies the inset, 1 shows, and every other value animates.
     */
    public final byte action;
    public final InsetHost host;

    public InsetTask(InsetHost insetHost, byte action) {
        this.action = action;
        this.host = insetHost;
    }

    @Override // java.lang.Runnable
    public final void run() {
        byte b = this.action;
        InsetHost insetHost = this.host;
        switch (b) {
            case 0:
                View view = insetHost.view;
                // With no view attached, action 0 does nothing and leaves appliedBottomInset as it
                // was.
                if (view != null) {
                    WindowManager windowManager = (WindowManager) insetHost.context.getSystemService(Context.WINDOW_SERVICE);
                    Rect bounds;
                    // On API 30 and later the window bounds come from the current window metrics.
                    // Earlier versions build a Rect from the default display's real size, with its
                    // origin at 0,0.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        bounds = windowManager.getCurrentWindowMetrics().getBounds();
                    } else {
                        Display defaultDisplay = windowManager.getDefaultDisplay();
                        Point point = new Point();
                        defaultDisplay.getRealSize(point);
                        bounds = new Rect();
                        bounds.right = point.x;
                        bounds.bottom = point.y;
                    }
                    int height = bounds.height();
                    int[] iArr = new int[2];
                    view.getLocationInWindow(iArr);
                    int height2 = view.getHeight() + iArr[1];
                    int translationY = (int) view.getTranslationY();
                    int i = insetHost.bottomInset;
                    // This is the gap below the view: window height minus the view's bottom, plus
                    // its translationY. For example, a window 2000 high with the view at y 1700,
                    // 250 tall and no translation gives 2000 - 1950 = 50.
                    int i2 = (height - height2) + translationY;
                    // If the gap already covers the inset, the inset is only recorded and the
                    // layout stays unchanged.
                    if (i2 >= i) {
                        insetHost.appliedBottomInset = i;
                        return;
                    }
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    // With params other than MarginLayoutParams, a warning is logged and
                    // appliedBottomInset is not updated.
                    if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
                        Log.w(InsetHost.TAG, "Unable to apply gesture inset because layout params are not MarginLayoutParams");
                        return;
                    }
                    insetHost.appliedBottomInset = insetHost.bottomInset;
                    ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = (i - i2) + ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
                    // Without a layout pass the new margin would not move the view.
                    view.requestLayout();
                    return;
                }
                return;
            case 1:
                insetHost.show();
                return;
            default:
                AnimatedView animatedView = insetHost.view;
                if (animatedView != null) {
                    // Visibility is only switched on while the view is attached to a parent.
                    if (animatedView.getParent() != null) {
                        animatedView.setVisibility(View.VISIBLE);
                    }
                    // Mode 1 fades alpha from 0 to 1 and scales from 0.8 to 1 together over
                    // fadeDuration. The updates go to the host through listener tags 0 and 1.
                    if (animatedView.getAnimationMode() == 1) {
                        ValueAnimator ofFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
                        ofFloat.setInterpolator(insetHost.alphaInterpolator);
                        ofFloat.addUpdateListener(new ValueUpdateListener(insetHost, (byte) 0));
                        ValueAnimator ofFloat2 = ValueAnimator.ofFloat(0.8f, 1.0f);
                        ofFloat2.setInterpolator(insetHost.scaleInterpolator);
                        ofFloat2.addUpdateListener(new ValueUpdateListener(insetHost, (byte) 1));
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(ofFloat, ofFloat2);
                        animatorSet.setDuration(insetHost.fadeDuration);
                        animatorSet.addListener(new SnackbarAnimatorListener(insetHost, (byte) 3));
                        animatorSet.start();
                        return;
                    }
                    // The slide starts a full view height plus the bottom margin below the resting
                    // spot. For example, a height of 120 and a margin of 24 give 144.
                    int height3 = animatedView.getHeight();
                    ViewGroup.LayoutParams layoutParams2 = animatedView.getLayoutParams();
                    if (layoutParams2 instanceof ViewGroup.MarginLayoutParams) {
                        height3 += ((ViewGroup.MarginLayoutParams) layoutParams2).bottomMargin;
                    }
                    // The offset is set before the animator starts, so the view does not appear at
                    // its final position for a frame.
                    animatedView.setTranslationY(height3);
                    ValueAnimator valueAnimator = new ValueAnimator();
                    valueAnimator.setIntValues(height3, 0);
                    valueAnimator.setInterpolator(insetHost.slideInterpolator);
                    valueAnimator.setDuration(insetHost.slideDuration);
                    valueAnimator.addListener(new SnackbarAnimatorListener(insetHost, (byte) 1));
                    valueAnimator.addUpdateListener(new ValueUpdateListener(insetHost, (byte) 2));
                    valueAnimator.start();
                    return;
                }
                return;
        }
    }
}
