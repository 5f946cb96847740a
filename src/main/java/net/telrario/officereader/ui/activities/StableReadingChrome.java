/*
 * Lays the reader's content view and its top and bottom chrome bars over one ConstraintLayout, and
 * moves the chrome in and out as the system UI is shown or hidden, either by toggle or by
 * accumulated vertical scrolling. Layout params and paddings captured at construction are the
 * reference for every later change. applyLayoutInsets turns system bar insets into padding and
 * margins. refreshGeometry turns chrome heights into content margins in native viewport mode, or
 * into spacing values handed to the listener and to each registered WebView. When margins change
 * in native expand mode, the WebView's scroll state is captured first so restoreScrollPosition can
 * realign it; touch input while a capture is requested, and mode changes, discard it.
 */
package net.telrario.officereader.ui.activities;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import net.telrario.officereader.R;

import unnamed.TaggedHolder;
import unnamed.LifecycleState;
import unnamed.ServiceCallbackAdapter;
import unnamed.ViewInsetsHelper;
import unnamed.ActionRefreshListener;
import unnamed.WebViewHelper;
import unnamed.ErrorLayoutListener;
import unnamed.Insets2;
import unnamed.WebViewSpacingTask;
import unnamed.PreDrawListener;
import unnamed.DelayedRunnable;
import unnamed.AttachStateListener;
import unnamed.ViewportCapture;
import unnamed.LifecycleRegistry;
import unnamed.TouchTracker;

/**
 * Shows and hides the reader's top and bottom chrome and keeps the content
 * spacing in sync with it.
 */
public final class StableReadingChrome {
    /**
     * Scroll needed, in dp, to bring hidden chrome back (the restoreTop case in toggleOnScroll);
     * it is multiplied by display density, so 40 at density 2.5 is 100 px.
     */
    private static final float HIDE_DISTANCE_DP = 40f;
    /**
     * Shorter distance, in dp, that hides visible chrome; 32 at density 2 is 64 px.
     */
    private static final float COMPACT_HIDE_DISTANCE_DP = 32f;
    /**
     * Lower bound, in dp, for the fling-shortened threshold, so a fling never triggers on less
     * than this distance.
     */
    private static final float MIN_TOP_REVEAL_DISTANCE_DP = 12f;
    /**
     * Pixels of threshold per unit of fling velocity: a velocity of 160 gives 40 px, which is used
     * only if it lies below the base threshold and above the minimum.
     */
    private static final float TOP_REVEAL_FLING_DISTANCE_SCALE = 0.25f;
    /**
     * A gap longer than this between scroll steps, or a change of direction, restarts the
     * accumulated distance.
     */
    private static final long REVERSAL_RESET_MS = 120L;

    public final BaseViewerActivity activity;
    public final ViewGroup container;
    public final View contentView;
    public final View topChrome;
    public final View bottomChrome;
    public final BooleanSupplier chromeAllowed;

    /**
     * Copies of the layout params as they were at construction. setEnabled rebuilds fresh params
     * from these, and margin updates add insets to their margins, so applied insets never
     * compound.
     */
    public final ConstraintLayout.LayoutParams contentBaseParams;
    public final ConstraintLayout.LayoutParams topBaseParams;
    public final ConstraintLayout.LayoutParams bottomBaseParams;
    /**
     * Original paddings as {left, top, right, bottom}, taken from paddingOf; inset padding is
     * always added to these values, not to the current padding.
     */
    public final int[] containerPadding;
    public final int[] topPadding;
    public final int[] bottomPadding;
    /**
     * Background-coloured strip pinned to the container's bottom and stretched edge to edge; its
     * height tracks the bottom system bar inset so the area under a raised bottom chrome is
     * filled.
     */
    public final View systemBarSpacer;
    /**
     * WebViews that have asked for spacing. Weak keys let a dropped WebView leave the set without
     * explicit removal, and refreshGeometry re-spaces each one.
     */
    public final Set spacedWebViews = Collections.newSetFromMap(new WeakHashMap<>());
    public final TaggedHolder spacingController = new TaggedHolder((byte) 24);
    public final ErrorLayoutListener layoutChangeListener = new ErrorLayoutListener((byte) 21, this);
    public final ActionRefreshListener geometryRefresher = new ActionRefreshListener((byte) 20, this);
    public final AttachStateListener attachStateListener = new AttachStateListener((byte) 6, this);

    /**
     * currentInsets supplies the top inset used for top padding, and targetInsets the bottom
     * inset; left and right take the larger of the two.
     */
    public Insets2 currentInsets = Insets2.NONE;
    public Insets2 targetInsets = Insets2.NONE;

    public boolean disposed;
    public boolean chromeEnabled;
    public boolean nativeViewportInsets;
    public boolean keepNativeInsets;
    /**
     * In native mode, hidden chrome gives its space back to the content, because refreshGeometry
     * then computes zero insets.
     */
    public boolean expandNativeViewportWhenHidden;
    /**
     * Optional override for maxScrollOffset; it is kept only while expansion is enabled.
     */
    public IntSupplier viewportHeightSupplier;
    /**
     * Scroll state of the WebView taken just before a margin change; it stays non-null until
     * resetViewportCapture clears it.
     */
    public ViewportCapture viewportCapture;
    public long captureGeneration;
    public long touchSequence;
    public boolean captureRequested;
    /**
     * True from a capturing margin change until resetViewportCapture; meanwhile onScroll only
     * records the WebView's scroll offset.
     */
    public boolean pendingViewportCapture;
    public ViewTreeObserver preDrawObserver;
    public final PreDrawListener preDrawListener = new PreDrawListener((byte) 0, this);
    /**
     * Last values passed on by refreshGeometry. -1 never matches a real size, so resetting these
     * to -1 forces the next refresh through.
     */
    public int lastChromeHeight = -1;
    public int lastBottomInset = -1;
    public int lastContentWidth = -1;

    /**
     * Distance scrolled in the current direction since the last reset, compared against a
     * density-scaled threshold in toggleOnScroll.
     */
    public float accumulatedScroll;
    public int lastScrollDirection;
    public long lastScrollTime;
    public final TouchTracker touchTracker = new TouchTracker();
    public BiConsumer spacingListener;
    /**
     * Together with pointerDown, this gates onScroll, so only single-finger drags can change the
     * chrome.
     */
    public boolean multiTouchActive;
    public boolean pointerDown;

    /**
     * Captures the baselines before anything changes the views, then adds the spacer, registers
     * the inset, layout and attach listeners, and enables chrome. All three views must already
     * carry ConstraintLayout.LayoutParams, or the casts throw ClassCastException.
     */
    public StableReadingChrome(
            BaseViewerActivity activity,
            ViewGroup container,
            View contentView,
            View topChrome,
            View bottomChrome,
            BooleanSupplier chromeAllowed) {

        this.activity = activity;
        this.container = container;
        this.contentView = contentView;
        this.topChrome = topChrome;
        this.bottomChrome = bottomChrome;
        this.chromeAllowed = chromeAllowed;

        // Copy constructors keep the baselines independent of the live params, which later code
        // mutates in place.
        contentBaseParams = new ConstraintLayout.LayoutParams((ConstraintLayout.LayoutParams) contentView.getLayoutParams());
        topBaseParams = new ConstraintLayout.LayoutParams((ConstraintLayout.LayoutParams) topChrome.getLayoutParams());
        bottomBaseParams = new ConstraintLayout.LayoutParams((ConstraintLayout.LayoutParams) bottomChrome.getLayoutParams());
        containerPadding = paddingOf(container);
        topPadding = paddingOf(topChrome);
        bottomPadding = paddingOf(bottomChrome);

        systemBarSpacer = new View(container.getContext());
        systemBarSpacer.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        systemBarSpacer.setBackgroundColor(
                activity.getColor(R.color.colorBackground));
        // Width 0 with start and end constraints makes the spacer match the parent's width; its
        // height is set later from the bottom inset.
        ConstraintLayout.LayoutParams spacerParams =
                new ConstraintLayout.LayoutParams(0, 0);
        spacerParams.bottomToBottom = 0;
        spacerParams.endToEnd = 0;
        spacerParams.startToStart = 0;
        container.addView(systemBarSpacer, spacerParams);
        systemBarSpacer.setVisibility(View.GONE);

        topChrome.setBackgroundColor(
                activity.getColor(R.color.colorBackground));
        bottomChrome.setBackgroundColor(
                activity.getColor(R.color.colorBackground));

        activity.applyEdgeToEdgeInsets();
        ServiceCallbackAdapter insetsListener =
                new ServiceCallbackAdapter((byte) 24, this);
        ViewInsetsHelper.setInsetsListener(container, insetsListener);
        container.addOnLayoutChangeListener(layoutChangeListener);
        container.addOnAttachStateChangeListener(attachStateListener);
        topChrome.addOnLayoutChangeListener(layoutChangeListener);
        bottomChrome.addOnLayoutChangeListener(layoutChangeListener);

        // chromeEnabled starts false, so this call passes the equality guard and runs the full
        // setup.
        setEnabled(true);
        // Apply the current visibility without animating.
        setVisible(activity.systemUiVisible, false);
        // Requests a fresh insets dispatch so the newly set listener receives the current insets.
        container.requestApplyInsets();
    }

    public boolean isEnabled() {
        return chromeEnabled && !disposed;
    }

    /**
     * Rebuilds all three layout params from the baselines, so switching modes never carries over
     * margins from the previous mode. When enabled, the content fills the container with the
     * chrome drawn over it; when disabled, the baseline constraints apply as captured. A repeated
     * value or any call after dispose does nothing.
     */
    public void setEnabled(boolean enabled) {
        if (disposed || chromeEnabled == enabled) return;

        // Drop any capture taken for the previous layout, together with running animations and
        // gesture progress.
        resetViewportCapture();
        chromeEnabled = enabled;
        touchTracker.reset();
        resetScrollTracking();
        topChrome.animate().cancel();
        bottomChrome.animate().cancel();

        ConstraintLayout.LayoutParams contentParams = new ConstraintLayout.LayoutParams(contentBaseParams);
        ConstraintLayout.LayoutParams topParams = new ConstraintLayout.LayoutParams(topBaseParams);
        ConstraintLayout.LayoutParams bottomParams = new ConstraintLayout.LayoutParams(bottomBaseParams);
        if (enabled) {
            // 0 anchors to the parent, -1 clears the constraint.
            contentParams.bottomToBottom = 0;
            contentParams.topToTop = 0;
            contentParams.bottomToTop = -1;
            contentParams.topToBottom = -1;
            // Height 0 with both vertical constraints means match-constraints, so the content
            // spans the whole container beneath the chrome.
            contentParams.height = 0;
            topParams.bottomToBottom = -1;
            topParams.bottomToTop = -1;
            bottomParams.topToBottom = -1;
            bottomParams.topToTop = -1;
        }
        contentView.setLayoutParams(contentParams);
        topChrome.setLayoutParams(topParams);
        bottomChrome.setLayoutParams(bottomParams);

        // Z order from back to front is spacer, top chrome, bottom chrome, then the loading layout
        // if present, so loading stays above the chrome.
        systemBarSpacer.bringToFront();
        topChrome.bringToFront();
        bottomChrome.bringToFront();
        View loadingLayout = container.findViewById(R.id.loading_layout);
        if (loadingLayout != null) {
            loadingLayout.bringToFront();
        }

        applyLayoutInsets();
        setVisible(activity.systemUiVisible, false);
        // Forces the next refreshGeometry to apply even if the heights equal the cached ones.
        lastChromeHeight = -1;
        lastBottomInset = -1;
        lastContentWidth = -1;
        if (!disposed) {
            // Removing the refresher first keeps at most one refresh queued on the container.
            container.removeCallbacks(geometryRefresher);
            container.post(geometryRefresher);
        }
    }

    /**
     * Sets disposed first, so callbacks that run during teardown meet the disposed guards. It then
     * cancels capture, gestures and animations, removes the queued refresh and unregisters the
     * listeners added in the constructor.
     */
    public void dispose() {
        disposed = true;
        resetViewportCapture();
        touchTracker.reset();
        multiTouchActive = false;
        pointerDown = false;
        resetScrollTracking();
        topChrome.animate().cancel();
        bottomChrome.animate().cancel();
        container.removeCallbacks(geometryRefresher);
        container.removeOnLayoutChangeListener(layoutChangeListener);
        container.removeOnAttachStateChangeListener(attachStateListener);
        topChrome.removeOnLayoutChangeListener(layoutChangeListener);
        bottomChrome.removeOnLayoutChangeListener(layoutChangeListener);
        ViewInsetsHelper.setInsetsListener(container, null);
        spacedWebViews.clear();
        ((WeakHashMap) spacingController.value).clear();
        spacingListener = null;
    }

    public void setNativeViewportInsets(boolean enabled) {
        // keepNativeInsets forces the mode on, so a request to disable it is ignored while that
        // flag is set.
        enabled |= keepNativeInsets;
        if (disposed || nativeViewportInsets == enabled) return;
        nativeViewportInsets = enabled;
        // Turning the mode off drops any capture and returns the content's vertical margins to
        // their baselines before the refresh.
        if (!enabled) {
            resetViewportCapture();
            ConstraintLayout.LayoutParams params =
                    (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
            params.topMargin = contentBaseParams.topMargin;
            params.bottomMargin = contentBaseParams.bottomMargin;
            contentView.setLayoutParams(params);
        }
        lastChromeHeight = -1;
        lastBottomInset = -1;
        lastContentWidth = -1;
        refreshGeometry();
    }

    public void setExpandNativeViewportWhenHidden(boolean enabled) {
        setExpandNativeViewportWhenHidden(enabled, null);
    }

    public void setExpandNativeViewportWhenHidden(
            boolean enabled, IntSupplier heightSupplier) {
        if (disposed) return;
        // The supplier is stored even when the flag is unchanged, so callers can replace it;
        // disabling the flag clears it and discards any capture.
        viewportHeightSupplier = enabled ? heightSupplier : null;
        if (expandNativeViewportWhenHidden == enabled) return;
        expandNativeViewportWhenHidden = enabled;
        if (!enabled) {
            resetViewportCapture();
        }
        lastChromeHeight = -1;
        lastBottomInset = -1;
        lastContentWidth = -1;
        refreshGeometry();
    }

    /**
     * Clearing the two height caches is enough, because the early return in refreshGeometry needs
     * all three cached values to match; the new listener then receives current values on the next
     * successful refresh.
     */
    public void setContentSpacingListener(BiConsumer<Integer, Integer> listener) {
        spacingListener = listener;
        lastChromeHeight = -1;
        lastBottomInset = -1;
        refreshGeometry();
    }

    /**
     * Drives system UI visibility through the activity, then lays out the insets. It either snaps
     * the chrome (disabled mode: VISIBLE or GONE, no translation) or slides it (enabled mode). In
     * native expand mode geometry is refreshed, because the content margins depend on visibility.
     */
    public void setVisible(boolean visible, boolean animate) {
        if (disposed) return;
        if (visible) {
            activity.showSystemUI();
        } else {
            activity.hideSystemUI();
        }
        resetScrollTracking();
        applyLayoutInsets();
        if (nativeViewportInsets && expandNativeViewportWhenHidden) {
            refreshGeometry();
        }

        if (!chromeEnabled) {
            topChrome.animate().cancel();
            bottomChrome.animate().cancel();
            topChrome.setTranslationY(0f);
            bottomChrome.setTranslationY(0f);
            topChrome.setAlpha(1f);
            bottomChrome.setAlpha(1f);
            topChrome.setVisibility(visible ? View.VISIBLE : View.GONE);
            bottomChrome.setVisibility(visible ? View.VISIBLE : View.GONE);
            return;
        }

        animateTransition(topChrome, visible, true, animate);
        animateTransition(bottomChrome, visible, false, animate);
        // The spacer fills the strip under the bottom chrome only while the chrome shows and a
        // bottom inset exists.
        systemBarSpacer.setVisibility(
                visible && targetInsets.bottom > 0
                        ? View.VISIBLE
                        : View.GONE);
    }

    public void toggle() {
        // Ignored when disabled, disposed or not allowed; the manual choice is recorded before it
        // is applied with animation.
        if (!isEnabled() || !chromeAllowed.getAsBoolean()) return;
        boolean nextVisible = !activity.systemUiVisible;
        activity.recordReadingChromeManualVisibility(nextVisible);
        setVisible(nextVisible, true);
    }

    public void onScroll(float dy) {
        // While a resize capture is pending, scroll steps update the captured offset instead of
        // moving chrome, but only if the WebView's top and height still match the capture.
        if (pendingViewportCapture) {
            ViewportCapture capture = viewportCapture;
            if (capture != null) {
                WebView view = capture.webView;
                if (capture.isValid() && view.getTop() == capture.top
                        && view.getHeight() == capture.height) {
                    capture.scrollY = view.getScrollY();
                }
            }
            resetScrollTracking();
            return;
        }
        // Otherwise, only single-pointer gestures that the tracker classes as vertical reach
        // toggleOnScroll.
        if (!pointerDown || multiTouchActive) {
            return;
        }
        TouchTracker tracker = touchTracker;
        if (!tracker.tracking || tracker.cancelled || !tracker.vertical) {
            return;
        }
        onVerticalScrollGesture(dy);
    }

    public void onVerticalScrollGesture(float dy) {
        toggleOnScroll(dy, 0f);
    }

    /**
     * Only a positive, finite velocity is accepted; the one-argument overload passes 0, which
     * skips the fling shortening in toggleOnScroll.
     */
    public void onVerticalScrollGesture(float dy, float velocity) {
        if (!Float.isFinite(velocity) || velocity <= 0f) return;
        toggleOnScroll(dy, velocity);
    }

    /**
     * Counts each down, move and pointer transition in touchSequence; UP and CANCEL are not
     * counted. A second pointer, seen by POINTER_DOWN or by pointer count, marks multi-touch until
     * UP or CANCEL, which keeps onScroll from moving the chrome.
     */
    public void onTouch(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
                || action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_POINTER_UP) {
            touchSequence++;
            if (captureRequested) {
                // A pending viewport capture does not survive a new interaction.
                resetViewportCapture();
            }
        }
        // The tracker sees the event before the state switch; onScroll reads its tracking,
        // cancelled and vertical flags.
        touchTracker.track(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pointerDown = true;
                multiTouchActive = false;
                resetScrollTracking();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouchActive = true;
                resetScrollTracking();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pointerDown = false;
                multiTouchActive = false;
                resetScrollTracking();
                break;
        }
        if (event.getPointerCount() > 1) {
            multiTouchActive = true;
            resetScrollTracking();
        }
    }

    /**
     * Computes the vertical space the chrome takes: top chrome height, and bottom chrome height
     * plus the bottom inset, or 0 for both when chrome is disabled or hidden in native expand
     * mode. For example, top 140, bottom 120 and inset 48 give 140 and 168. The result becomes
     * content margins in native mode, goes to the spacing listener, sets the activity's scrollbar
     * track insets and re-spaces each registered WebView.
     */
    public void refreshGeometry() {
        if (disposed) return;
        int topInset = 0;
        int bottomInset = 0;
        if (chromeEnabled && (!nativeViewportInsets
                || !expandNativeViewportWhenHidden
                || activity.systemUiVisible)) {
            topInset = topChrome.getHeight();
            bottomInset = bottomChrome.getHeight() + targetInsets.bottom;
        }
        // Before the chrome is measured, a height is 0. Returning here leaves the caches
        // untouched, so a later call can retry.
        if (chromeEnabled && (topChrome.getHeight() <= 0
                || bottomChrome.getHeight() <= 0)) {
            return;
        }
        // Skips repeat work when neither the insets nor the content width changed.
        if (topInset == lastChromeHeight
                && bottomInset == lastBottomInset
                && lastContentWidth == contentView.getWidth()) {
            return;
        }
        lastChromeHeight = topInset;
        lastBottomInset = bottomInset;
        lastContentWidth = contentView.getWidth();

        if (nativeViewportInsets) {
            ConstraintLayout.LayoutParams params =
                    (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
            int topMargin = contentBaseParams.topMargin + topInset;
            int bottomMargin = contentBaseParams.bottomMargin + bottomInset;
            if (params.topMargin != topMargin
                    || params.bottomMargin != bottomMargin) {
                // Scroll state is captured only when the WebView is measured, attached, alive and
                // has content; otherwise the margins change with no capture to restore from.
                if (chromeEnabled && expandNativeViewportWhenHidden
                        && contentView instanceof WebView
                        && contentView.getWidth() > 0
                        && contentView.getHeight() > 0) {
                    WebView webView = (WebView) contentView;
                    if (container.isAttachedToWindow()
                            && webView.isAttachedToWindow()
                            && WebViewHelper.isAlive(webView)
                            && webView.getContentHeight() > 0) {
                        // An existing capture is kept, so a second margin change before the draw
                        // still refers to the first, pre-resize state.
                        if (viewportCapture == null) {
                            captureGeneration++;
                            captureRequested = false;
                            viewportCapture = new ViewportCapture(
                                    maxScrollOffset(webView), webView);
                        }
                        pendingViewportCapture = true;
                        resetScrollTracking();

                        // The pre-draw listener is registered once per capture;
                        // resetViewportCapture removes it.
                        if (preDrawObserver == null) {
                            preDrawObserver = container.getViewTreeObserver();
                            preDrawObserver.addOnPreDrawListener(
                                    preDrawListener);
                        }
                    }
                }
                params.topMargin = topMargin;
                params.bottomMargin = bottomMargin;
                contentView.setLayoutParams(params);
            }
        }

        BiConsumer listener = spacingListener;
        if (listener != null) {
            listener.accept(topInset, bottomInset);
        }

        if (contentView instanceof WebView) {
            activity.scrollAnchorView = contentView;
            // In native mode the content is already shrunk by margins, so the scroll handle's
            // track needs no inset.
            activity.trackInsetStart = nativeViewportInsets ? 0 : topInset;
            activity.trackInsetEnd = nativeViewportInsets ? 0 : bottomInset;
            if (activity.currentWebView == contentView
                    && activity.scrollHandle != null) {
                activity.scrollHandle.setTrackInsets(
                        activity.trackInsetStart,
                        activity.trackInsetEnd);
            }
        }

        // Iterates over a copy because updateWebViewSpacing adds to the same set.
        for (Object webView
                : new ArrayList<>(spacedWebViews)) {
            updateWebViewSpacing((WebView) webView, null);
        }
    }

    /**
     * Registers the WebView for later refreshes and asks spacingController for layout info. The
     * page gets chrome spacing only when chrome is enabled outside native mode; otherwise layout
     * insets are requested instead. A dead WebView or a disposed instance is ignored.
     */
    public void updateWebViewSpacing(WebView webView, Runnable afterLayout) {
        if (disposed || !WebViewHelper.isAlive(webView)) return;
        spacedWebViews.add(webView);

        boolean chromeSpacing =
                chromeEnabled && !nativeViewportInsets;
        boolean layoutInsets = !chromeSpacing;
        WebViewSpacingTask task =
                new WebViewSpacingTask(
                        this,
                        webView,
                        chromeSpacing,
                        afterLayout);
        spacingController.requestLayoutInfo(
                webView,
                layoutInsets,
                task);
    }

    /**
     * In enabled mode the container keeps its baseline padding, and the top chrome absorbs the top
     * and side insets. The bottom chrome takes the side insets, the content takes them as margins,
     * and the bottom chrome is lifted above the bottom inset by its margin. Layout params are
     * reassigned only when a value changes.
     */
    public final void applyLayoutInsets() {
        // Taking the larger of current and target keeps the side padding from shrinking while the
        // two differ.
        int left = Math.max(currentInsets.left, targetInsets.left);
        int right = Math.max(currentInsets.right, targetInsets.right);
        if (chromeEnabled) {
            container.setPadding(
                    containerPadding[0],
                    containerPadding[1],
                    containerPadding[2],
                    containerPadding[3]);
            topChrome.setPadding(
                    topPadding[0] + left,
                    topPadding[1] + currentInsets.top,
                    topPadding[2] + right,
                    topPadding[3]);
            bottomChrome.setPadding(
                    bottomPadding[0] + left,
                    bottomPadding[1],
                    bottomPadding[2] + right,
                    bottomPadding[3]);

            ConstraintLayout.LayoutParams contentParams =
                    (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
            int contentStart = contentBaseParams.leftMargin + left;
            int contentEnd = contentBaseParams.rightMargin + right;
            if (contentParams.leftMargin != contentStart
                    || contentParams.rightMargin != contentEnd) {
                contentParams.leftMargin = contentStart;
                contentParams.rightMargin = contentEnd;
                contentView.setLayoutParams(contentParams);
            }

            // The bottom chrome sits targetInsets.bottom above its base margin, and the spacer
            // fills the gap below it.
            int bottomChromeInset = bottomBaseParams.bottomMargin
                    + targetInsets.bottom;
            ViewGroup.MarginLayoutParams bottomParams =
                    (ViewGroup.MarginLayoutParams)
                            bottomChrome.getLayoutParams();
            if (bottomParams.bottomMargin != bottomChromeInset) {
                bottomParams.bottomMargin = bottomChromeInset;
                bottomChrome.setLayoutParams(bottomParams);
            }
        } else {
            // Without chrome, the container takes the system bar insets while
            // the system UI is shown.
            boolean systemUiVisible = activity.systemUiVisible;
            container.setPadding(
                    containerPadding[0] + (systemUiVisible ? left : 0),
                    containerPadding[1]
                            + (systemUiVisible ? currentInsets.top : 0),
                    containerPadding[2] + (systemUiVisible ? right : 0),
                    containerPadding[3]
                            + (systemUiVisible ? targetInsets.bottom : 0));
            topChrome.setPadding(
                    topPadding[0], topPadding[1], topPadding[2], topPadding[3]);
            bottomChrome.setPadding(
                    bottomPadding[0], bottomPadding[1], bottomPadding[2], bottomPadding[3]);

            // Restores the baseline margin in case enabled mode raised it.
            int bottomMargin = bottomBaseParams.bottomMargin;
            ViewGroup.MarginLayoutParams bottomParams =
                    (ViewGroup.MarginLayoutParams)
                            bottomChrome.getLayoutParams();
            if (bottomParams.bottomMargin != bottomMargin) {
                bottomParams.bottomMargin = bottomMargin;
                bottomChrome.setLayoutParams(bottomParams);
            }
        }

        ViewGroup.LayoutParams spacerParams =
                systemBarSpacer.getLayoutParams();
        // The spacer height follows the bottom inset even while hidden, so it is already right
        // when shown.
        if (spacerParams.height != targetInsets.bottom) {
            spacerParams.height = targetInsets.bottom;
            systemBarSpacer.setLayoutParams(spacerParams);
        }
        systemBarSpacer.setVisibility(
                !chromeEnabled
                        || !activity.systemUiVisible
                        || targetInsets.bottom <= 0
                        ? View.GONE
                        : View.VISIBLE);
    }

    /**
     * Largest vertical scroll in pixels: the supplier's value if one is set, else the content
     * height times the zoom scale minus the view height, never below 0. For example, content 2000,
     * scale 1.5 and height 1200 give 3000 − 1200 = 1800.
     */
    public final int maxScrollOffset(WebView webView) {
        IntSupplier supplier = viewportHeightSupplier;
        if (supplier != null) {
            return Math.max(0, supplier.getAsInt());
        }
        return Math.max(
                0,
                Math.round(webView.getContentHeight() * webView.getScale())
                        - webView.getHeight());
    }

    /**
     * The hidden position is just past the view's own edge: the top chrome sits at minus its
     * height, and the bottom chrome sits its height plus the bottom inset lower, so it also clears
     * the spacer strip. Any running animation is cancelled first so the new one starts from the
     * current position.
     */
    public final void animateTransition(
            View view, boolean visible, boolean top, boolean animate) {

        view.animate().cancel();
        float hiddenY = top
                ? -view.getHeight()
                : view.getHeight() + targetInsets.bottom;
        if (!animate) {
            // INVISIBLE rather than GONE keeps the chrome measured, so refreshGeometry can still
            // read its height.
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            view.setTranslationY(visible ? 0f : hiddenY);
            view.setAlpha(visible ? 1f : 0f);
            return;
        }

        // A view that appears from hidden starts at the hidden position and fully transparent; a
        // view already shown animates from where it is.
        if (visible && view.getVisibility() != View.VISIBLE) {
            view.setTranslationY(hiddenY);
            view.setAlpha(0f);
        }
        view.setVisibility(View.VISIBLE);
        // Showing decelerates over 240 ms; hiding accelerates over 200 ms.
        view.animate()
                .translationY(visible ? 0f : hiddenY)
                .alpha(visible ? 1f : 0f)
                .setDuration(visible ? 240L : 200L)
                .setInterpolator(
                        visible
                                ? new DecelerateInterpolator()
                                : new AccelerateInterpolator())
                .withEndAction(new DelayedRunnable(this, view, (byte) 0))
                .start();
    }

    /**
     * Positive dy while the chrome is visible accumulates toward hiding it, and negative dy while
     * it is hidden accumulates toward showing it; any other combination clears the total. For
     * example, at density 2 hiding needs 64 px with steps no more than 120 ms apart, and a fling
     * of velocity 200 shortens that to max(24, 50) = 50 px.
     */
    public final void toggleOnScroll(float dy, float velocityY) {
        if (!activity.canAutoChangeReadingChrome()) {
            resetScrollTracking();
            return;
        }
        if (!isEnabled() || activity.isFinishing()
                || activity.isDestroyed()
                || !((LifecycleRegistry) activity.getLifecycle())
                        .state
                        .isAtLeast(
                                LifecycleState.RESUMED)
                || !chromeAllowed.getAsBoolean()
                || activity.isScrollbarDragging()
                || !Float.isFinite(dy) || Math.abs(dy) < 0.5f) return;

        long now = SystemClock.uptimeMillis();
        int direction = dy > 0f ? 1 : -1;
        if (direction != lastScrollDirection
                || now - lastScrollTime > REVERSAL_RESET_MS) {
            accumulatedScroll = 0f;
        }
        lastScrollDirection = direction;
        lastScrollTime = now;

        boolean revealTop = direction > 0 && activity.systemUiVisible;
        boolean restoreTop = direction < 0 && !activity.systemUiVisible;
        if (!revealTop && !restoreTop) {
            accumulatedScroll = 0f;
            return;
        }

        accumulatedScroll += Math.abs(dy);
        // revealTop, the hiding case, uses the 32 dp threshold; restoreTop, the showing case, uses
        // the 40 dp one.
        float threshold = revealTop
                ? COMPACT_HIDE_DISTANCE_DP * container.getResources().getDisplayMetrics().density
                : HIDE_DISTANCE_DP * container.getResources().getDisplayMetrics().density;
        if (velocityY > 0f && Float.isFinite(velocityY)) {
            float minimum = MIN_TOP_REVEAL_DISTANCE_DP
                    * container.getResources().getDisplayMetrics().density;
            threshold = Math.min(threshold,
                    Math.max(minimum, velocityY * TOP_REVEAL_FLING_DISTANCE_SCALE));
        }
        if (accumulatedScroll < threshold) return;

        // restoreTop is true when showing and false when hiding, so it doubles as the target
        // visibility.
        setVisible(restoreTop, true);
    }

    /**
     * Bumps captureGeneration, unregisters the pre-draw listener if its observer is still alive,
     * and clears all capture and scroll-tracking state. With no capture present, only the
     * generation and the tracking change.
     */
    public final void resetViewportCapture() {
        captureGeneration++;
        if (preDrawObserver != null && preDrawObserver.isAlive()) {
            preDrawObserver.removeOnPreDrawListener(preDrawListener);
        }
        preDrawObserver = null;
        viewportCapture = null;
        captureRequested = false;
        pendingViewportCapture = false;
        resetScrollTracking();
    }

    /**
     * Returns false without scrolling under any of the guard conditions, including an invalid
     * capture. Otherwise, a capture near the top stays at the top, and one within 1 px of its old
     * maximum pins to the new maximum. Any other shifts with the WebView's top edge: scrollY 500
     * with the top moving from 0 to 120 gives 620, clamped to [0, max].
     */
    public final boolean restoreScrollPosition(ViewportCapture capture) {
        if (disposed || !chromeEnabled || !nativeViewportInsets
                || !expandNativeViewportWhenHidden
                || activity.isFinishing()
                || activity.isDestroyed()
                || ((LifecycleRegistry) activity.getLifecycle())
                        .state
                        .compareTo(
                                LifecycleState.RESUMED) < 0
                || !chromeAllowed.getAsBoolean()
                || activity.isScrollbarDragging()
                || !capture.isValid()) return false;
        WebView webView = capture.webView;
        int max = maxScrollOffset(webView);
        // long arithmetic keeps the sum from overflowing before the clamp.
        long y;
        if (capture.scrollY <= 1) {
            y = 0L;
        } else if (capture.maxScroll > 0
                && capture.scrollY >= capture.maxScroll - 1) {
            y = max;
        } else {
            y = capture.scrollY
                    + (long) webView.getTop() - capture.top;
        }
        y = Math.max(0L, Math.min(max, y));
        webView.scrollTo(webView.getScrollX(), (int) y);
        webView.invalidate();
        return true;
    }

    public final void resetScrollTracking() {
        accumulatedScroll = 0f;
        lastScrollDirection = 0;
        lastScrollTime = 0L;
    }

    /**
     * The order is left, top, right, bottom, matching the indices read in applyLayoutInsets.
     */
    private static int[] paddingOf(View view) {
        return new int[] {
            view.getPaddingLeft(),
            view.getPaddingTop(),
            view.getPaddingRight(),
            view.getPaddingBottom()
        };
    }

}
