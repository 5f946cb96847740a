/*
 * Keeps a selection toolbar and an optional speech status view placed inside a ConstraintLayout
 * overlay, with one instance per toolbar found through a view tag. The constructor records the
 * views' original margins and text limits, and wraps the status view's only child in a
 * BoundedScrollView. It then hooks insets, layout-change, text-change and attach listeners that
 * all hold this instance. Layout work is coalesced: scheduleLayout posts layoutRunnable to the
 * container only while layoutPending is false. updateBasePlacement schedules only when its stored
 * values change. measureSpeechHeight computes the status height from a StaticLayout of the status
 * text.
 */
package net.telrario.officereader.ui;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;


import net.telrario.officereader.R;

import unnamed.OverlayInsetsListener;
import unnamed.OverlayAttachListener;
import unnamed.BoundedScrollView;
import unnamed.InsetsHelper;
import unnamed.ActionRefreshListener;
import unnamed.ErrorLayoutListener;
import unnamed.StatusTextWatcher;
import androidx.core.view.WindowInsetsCompat;

/** Positions the selection toolbar and the speech status view inside a ConstraintLayout. */
public final class SelectionOverlayLayout {
    public final ConstraintLayout container;
    public final View toolbar;
    public final View speechStatus;
    public final TextView speechStatusText;
    public final BoundedScrollView speechScrollView;
    /**
     * The runnable scheduleLayout posts to the container; it is built with this instance.
     */
    public final ActionRefreshListener layoutRunnable = new ActionRefreshListener((byte) 12, this);

    public final int toolbarMarginStart;
    public final int toolbarMarginEnd;
    public final int speechMarginStart;
    public final int speechMarginEnd;
    public final int speechMaxLines;
    public final int speechMarginBottom;
    public final TextUtils.TruncateAt speechEllipsize;
    /**
     * Not final, because updateBasePlacement overwrites it along with toolbarElevation.
     */
    public int toolbarMarginBottom;
    /**
     * Starts as the toolbar's goneBottomMargin and is later replaced by updateBasePlacement.
     */
    public int toolbarElevation;

    public WindowInsetsCompat pendingPlacement;
    /**
     * False until the first updateBasePlacement call; that call also fills baseStart and baseTop.
     */
    public boolean basePlaced;
    public int baseStart;
    public int baseTop;
    /**
     * Starts at Integer.MIN_VALUE, which no real view size equals.
     */
    public int cachedWidth = Integer.MIN_VALUE;
    public int cachedHeight = Integer.MIN_VALUE;
    public boolean layoutPending;

    public SelectionOverlayLayout(
            ConstraintLayout root,
            View toolbarView,
            View statusView) {

        container = root;
        toolbar = toolbarView;
        // The tag lets install return this same instance instead of building a second one for the
        // toolbar.
        toolbar.setTag(R.id.viewer_selection_overlay_owner, this);
        speechStatus = statusView;
        // Null whenever there is no status view, which in turn makes every speech margin below 0.
        speechStatusText = statusView == null ? null : (TextView) statusView.findViewById(R.id.selectionSpeechStatusText);
        ConstraintLayout.LayoutParams toolbarParams = (ConstraintLayout.LayoutParams) toolbarView.getLayoutParams();
        toolbarMarginStart = toolbarParams.getMarginStart();
        toolbarMarginEnd = toolbarParams.getMarginEnd();
        toolbarMarginBottom = toolbarParams.bottomMargin;
        toolbarElevation = toolbarParams.goneBottomMargin;
        ViewGroup.MarginLayoutParams statusParams = statusView != null ? (ConstraintLayout.LayoutParams) statusView.getLayoutParams() : null;
        speechMarginStart = statusParams == null ? 0 : statusParams.getMarginStart();
        speechMarginEnd = statusParams == null ? 0 : statusParams.getMarginEnd();
        speechMarginBottom = statusParams == null ? 0 : statusParams.bottomMargin;
        // Without a status text view the line limit is unbounded, and ellipsizing below is null.
        speechMaxLines = speechStatusText == null ? Integer.MAX_VALUE : speechStatusText.getMaxLines();
        speechEllipsize = speechStatusText == null ? null : speechStatusText.getEllipsize();
        BoundedScrollView scrollView = null;
        if (statusView instanceof ViewGroup) {
            ViewGroup statusGroup = (ViewGroup) statusView;
            // Only a status group with exactly one child is wrapped; any other case leaves
            // speechScrollView null.
            if (statusGroup.getChildCount() == 1) {
                // Wrap the single child in a scroll view.
                View child = statusGroup.getChildAt(0);
                ViewGroup.LayoutParams childParams = child.getLayoutParams();
                // The child is removed first because a view can have only one parent. Its original
                // layout params are reused inside the scroll view.
                statusGroup.removeView(child);
                scrollView = new BoundedScrollView(root.getContext());
                // The scroll view starts unbounded and keeps the child's original layout params.
                scrollView.maxHeight = Integer.MAX_VALUE;
                scrollView.setFocusable(false);
                scrollView.setFillViewport(false);
                scrollView.setScrollbarFadingEnabled(false);
                scrollView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
                scrollView.addView(child, childParams);
                // The scroll view takes the child's former slot, sized to wrap its content in both
                // directions.
                statusGroup.addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        speechScrollView = scrollView;
        if (speechStatusText != null) {
            speechStatusText.addTextChangedListener(new StatusTextWatcher((byte) 5, this));
        }

        OverlayInsetsListener toolbarInsetsListener = new OverlayInsetsListener(this, (byte) 0);
        InsetsHelper.setInsetsListener(toolbarView, toolbarInsetsListener);
        if (statusView != null) {
            InsetsHelper.setInsetsListener(statusView, new OverlayInsetsListener(this, (byte) 1));
        }

        // One listener is shared by the root, toolbar, status view and app bar, so a layout change
        // in any of them reaches this instance.
        ErrorLayoutListener layoutListener = new ErrorLayoutListener((byte) 18, this);
        root.addOnLayoutChangeListener(layoutListener);
        toolbarView.addOnLayoutChangeListener(layoutListener);
        if (statusView != null) {
            statusView.addOnLayoutChangeListener(layoutListener);
        }
        // The app bar is optional and is watched only when the root contains one.
        View appbar = root.findViewById(R.id.appbar);
        if (appbar != null) {
            appbar.addOnLayoutChangeListener(layoutListener);
        }

        root.addOnAttachStateChangeListener(new OverlayAttachListener(this, toolbarView, root));

        // One layout pass is queued as soon as construction ends.
        scheduleLayout();
    }

    /**
     * Returns null unless the overlay is a ConstraintLayout holding a selectionToolbar with ConstraintLayout.LayoutParams
     * params. Reuses the instance already tagged on the toolbar.
     */
    public static SelectionOverlayLayout install(View overlay) {
        if (!(overlay instanceof ConstraintLayout)) {
            return null;
        }
        View toolbarView = overlay.findViewById(R.id.selectionToolbar);
        if (toolbarView == null || !(toolbarView.getLayoutParams() instanceof ConstraintLayout.LayoutParams)) {
            return null;
        }
        Object owner = toolbarView.getTag(R.id.viewer_selection_overlay_owner);
        // The status view may be null when the overlay has no selectionSpeechStatus; the
        // constructor handles that case.
        return owner instanceof SelectionOverlayLayout ? (SelectionOverlayLayout) owner : new SelectionOverlayLayout(
                (ConstraintLayout) overlay,
                toolbarView,
                overlay.findViewById(R.id.selectionSpeechStatus)
        );
    }

    public static boolean updateBasePlacement(
            View overlayContainer,
            int leftInset,
            int bottomInset,
            int bottomMargin,
            int topInset) {
        // Reads the instance from the given view's tag. A view without one returns false and
        // nothing changes.
        Object owner = overlayContainer.getTag(R.id.viewer_selection_overlay_owner);
        if (!(owner instanceof SelectionOverlayLayout)) {
            return false;
        }
        SelectionOverlayLayout layout = (SelectionOverlayLayout) owner;
        // Values equal to the stored ones return true without scheduling, so repeated insets
        // dispatches add no layout passes.
        if (layout.basePlaced
                && layout.baseStart == leftInset
                && layout.baseTop == bottomInset
                && layout.toolbarMarginBottom == bottomMargin
                && layout.toolbarElevation == topInset) {
            return true;
        }
        // The values are stored as given: bottomInset goes to baseTop and topInset to
        // toolbarElevation. Then one layout pass is scheduled.
        layout.basePlaced = true;
        layout.baseStart = leftInset;
        layout.baseTop = bottomInset;
        layout.toolbarMarginBottom = bottomMargin;
        layout.toolbarElevation = topInset;
        layout.scheduleLayout();
        return true;
    }

    public static int[] captureParams(ConstraintLayout.LayoutParams params) {
        // Seventeen values in fixed order: width, the four side margins, goneBottomMargin, the
        // start and end margins, eight constraint targets, then the chain style.
        return new int[]{
                params.width,
                params.leftMargin,
                params.topMargin,
                params.rightMargin,
                params.bottomMargin,
                params.goneBottomMargin,
                params.getMarginStart(),
                params.getMarginEnd(),
                params.startToStart,
                params.startToEnd,
                params.endToStart,
                params.endToEnd,
                params.topToTop,
                params.topToBottom,
                params.bottomToTop,
                params.bottomToBottom,
                params.horizontalChainStyle
        };
    }

    public final void scheduleLayout() {
        // Repeated calls while a pass is queued are dropped, so at most one layoutRunnable waits
        // on the container.
        if (layoutPending) {
            return;
        }
        layoutPending = true;
        container.post(layoutRunnable);
    }

    public final int measureSpeechHeight(int width, boolean rtl) {
        // Without a text view, this reports the status view's current height, or 0 when there is
        // no status view.
        if (speechStatusText == null) return speechStatus == null ? 0 : speechStatus.getHeight();
        CharSequence text = speechStatusText.getText();
        // Reserves 50 dp for everything but the text, floored at 1 px so StaticLayout never gets a
        // zero or negative width. At density 2 with width 300, textWidth is 200.
        int textWidth = Math.max(1, width - dpToPx(50));
        // Copies the text view's paint, font padding, line spacing, break strategy and
        // hyphenation, so the measured wrapping follows the view's own settings. rtl picks the
        // first-strong RTL or LTR heuristic.
        StaticLayout textLayout = StaticLayout.Builder.obtain(text, 0, text.length(), speechStatusText.getPaint(), textWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setTextDirection(rtl ? TextDirectionHeuristics.FIRSTSTRONG_RTL : TextDirectionHeuristics.FIRSTSTRONG_LTR)
                .setIncludePad(speechStatusText.getIncludeFontPadding())
                .setLineSpacing(speechStatusText.getLineSpacingExtra(), speechStatusText.getLineSpacingMultiplier())
                .setBreakStrategy(speechStatusText.getBreakStrategy())
                .setHyphenationFrequency(speechStatusText.getHyphenationFrequency())
                .build();
        // Text height is at least 20 dp, and 12 dp is added on top. At density 2, a 30 px layout
        // gives max(40, 30) + 24 = 64.
        int textHeight = Math.max(dpToPx(20), textLayout.getHeight());
        return dpToPx(12) + textHeight;
    }

    public final int dpToPx(int dp) {
        // Rounds to the nearest pixel: 50 dp at density 2.625 is 131.25, which gives 131.
        return Math.round((float) dp * container.getResources().getDisplayMetrics().density);
    }

}
