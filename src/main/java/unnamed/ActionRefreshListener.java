/*
 * Wraps one deferred action as a Runnable. The byte kind selects one of thirty branches in run,
 * and target is cast to the type that branch expects, so every kind must be paired with a target
 * of the matching type. Most branches just call one method on the target. The longer branches do
 * several jobs: re-lay out a search results grid, place a selection toolbar and its speech status
 * view around system insets, dispatch process lifecycle pause and stop events, finish a side sheet
 * settle, and hand a loaded tablet preview to its callback under the loader's lock. Branches that
 * touch a RecyclerView repost their task instead of acting while it computes a layout.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import net.telrario.common.views.ReaderFooterLayout;
import net.telrario.office.fc.xls.Reader.SheetReader;
import net.telrario.office.ss.control.ExcelView;
import net.telrario.office.ss.control.SSControl;
import net.telrario.office.ss.control.Spreadsheet;
import net.telrario.office.system.AbstractReader;
import net.telrario.office.system.LatestTaskExecutor;
import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivitySearchBinding;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.tasks.PdfThumbnailRequests;
import net.telrario.officereader.ui.RecentFileRecoveryController;
import net.telrario.officereader.ui.SelectionOverlayLayout;
import net.telrario.officereader.ui.activities.StableReadingChrome;
import net.telrario.officereader.ui.activities.pdf.PdfPageExportModel;
import net.telrario.officereader.ui.activities.search.SearchResultsLayout;
import net.telrario.officereader.ui.activities.search.TabletSearchLayout;
import net.telrario.officereader.ui.fragments.SortOptionsDialogFragment;
import net.telrario.officereader.ui.fragments.home.RecentFragment;
import net.telrario.officereader.ui.tablet.PreviewLoadTask;
import net.telrario.officereader.ui.tablet.TabletHwpPreviewRenderer;
import net.telrario.officereader.ui.tablet.TabletPreviewLoader;
import net.telrario.officereader.ui.views.ReadingScrollHandle;

/** Runs one of several deferred actions on {@code target}, chosen by {@code kind}. */
public final class ActionRefreshListener implements Runnable {
    /**
     * Selects the branch in run. Values 0 to 28 each have their own case, and any other value
     * falls to the default, which treats target as a TextInputLayout.
     */
    public final byte kind;
    /**
     * The receiver of the action. run casts it without a check, so a target of the wrong type for
     * kind fails with ClassCastException when the task runs, not when it is built.
     */
    public final Object target;

    public ActionRefreshListener(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ((PdfThumbnailRequests) this.target).startPendingTasks();
                return;
            case 1:
                ((PdfPageExportModel) this.target).cancel();
                return;
            case 2:
                ((ReadingScrollHandle) this.target).dispose();
                return;
            case 3:
                ((PrintDocumentTask) this.target).cancel(true);
                return;
            case 4:
                ProcessLifecycleCounters owner = (ProcessLifecycleCounters) this.target;
                LifecycleRegistry lifecycleRegistry = owner.registry;
                int resumedCount = owner.resumedCount;
                // With no resumed activity left, the shared registry is moved to paused, and
                // pauseSent records this so the stop check below can rely on it.
                if (resumedCount == 0) {
                    owner.pauseSent = true;
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                int startedCount = owner.startedCount;
                // Stop is dispatched only after pause has been sent, which keeps ON_PAUSE before
                // ON_STOP. For example, resumedCount 0 and startedCount 0 send both events in one
                // run, while resumedCount 1 with startedCount 0 sends stop only if an earlier run
                // already set pauseSent.
                if (startedCount == 0 && owner.pauseSent) {
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    owner.stopSent = true;
                    return;
                }
                return;
            case 5:
                ReaderFooterLayout readerFooterLayout = (ReaderFooterLayout) this.target;
                // The flag is reset before the listener is called, so it is already false while
                // the listener runs, even if the listener throws.
                readerFooterLayout.refreshPosted = false;
                Runnable runnable = readerFooterLayout.tabletActionRefreshListener;
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
            case 6:
                ((RecentFileRecoveryController) this.target).pickingPath = null;
                return;
            case 7:
                ((RecentFragment) this.target).loadRecentFiles();
                return;
            case 8:
                RecordFactory.runReaderTask((AbstractReader) this.target);
                return;
            case 9:
                ((DeferredUpdate) this.target).apply();
                return;
            case 10:
                SSControl.refreshExcelView((ExcelView) this.target);
                return;
            case 11:
                SearchResultsLayout searchResultsLayout = (SearchResultsLayout) this.target;
                int basePaddingEnd = searchResultsLayout.paddingEnd;
                int basePaddingStart = searchResultsLayout.paddingStart;
                Context context = searchResultsLayout.context;
                GridLayoutManager gridLayoutManager = searchResultsLayout.layoutManager;
                RecyclerView recyclerView = searchResultsLayout.recyclerView;
                // The work runs only while the layout is installed and not disposed, so a task
                // that fires after dispose does nothing.
                if (searchResultsLayout.installed && !searchResultsLayout.disposed) {
                    // Span count and padding must not change while RecyclerView is computing a
                    // layout, so the layout's own refreshTask is posted to try again on a later
                    // pass.
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(searchResultsLayout.refreshTask);
                        return;
                    }
                    Configuration configuration = context.getResources().getConfiguration();
                    // Screens whose smallest width is at least 600dp get 6dp of extra padding on
                    // each side. For example, density 2.0 gives round 12, so a base start padding
                    // of 16 becomes 28.
                    int round = configuration.smallestScreenWidthDp >= 600 ? Math.round(context.getResources().getDisplayMetrics().density * 6.0f) : 0;
                    int paddingStart = recyclerView.getPaddingStart();
                    int targetPaddingStart = basePaddingStart + round;
                    // Padding is set only when either side differs, because setPaddingRelative
                    // requests a new layout.
                    if (paddingStart != targetPaddingStart || recyclerView.getPaddingEnd() != basePaddingEnd + round) {
                        recyclerView.setPaddingRelative(targetPaddingStart, searchResultsLayout.paddingTop, basePaddingEnd + round, searchResultsLayout.paddingBottom);
                    }
                    // The width left for items after padding is clamped at 0 for a view that is
                    // not measured yet. columnCount receives it together with the smallest width,
                    // density and font scale.
                    int contentWidth = Math.max(0, recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight());
                    int columnCount = SearchResultsLayout.columnCount(configuration.smallestScreenWidthDp, contentWidth, context.getResources().getDisplayMetrics().density, configuration.fontScale);
                    if (gridLayoutManager.getSpanCount() != columnCount) {
                        // The first visible item and its offset below the top padding are recorded
                        // before the span changes, so the same item can be put back at the same
                        // height after the grid reflows. Position -1 means nothing is shown, and
                        // then no scroll is restored.
                        int firstPosition = gridLayoutManager.findFirstVisibleItemPosition();
                        View firstView = firstPosition == -1 ? null : gridLayoutManager.findViewByPosition(firstPosition);
                        int firstOffset = firstView == null ? 0 : gridLayoutManager.getDecoratedTop(firstView) - recyclerView.getPaddingTop();
                        gridLayoutManager.setSpanCount(columnCount);
                        // The adapter gets the same column count as the grid, so the two stay in
                        // agreement.
                        searchResultsLayout.adapter.setResultColumnCount(columnCount);
                        // Item decorations are invalidated so their offsets are recomputed for the
                        // new column count. assertNotInLayoutOrScroll throws during a layout or
                        // scroll, and the isComputingLayout check above already rules out the
                        // layout case.
                        if (recyclerView.getItemDecorationCount() != 0) {
                            RecyclerView.LayoutManager activeLayoutManager = recyclerView.getLayoutManager();
                            if (activeLayoutManager != null) {
                                activeLayoutManager.assertNotInLayoutOrScroll("Cannot invalidate item decorations during a scroll or layout");
                            }
                            recyclerView.invalidateItemDecorations();
                            recyclerView.requestLayout();
                        }
                        if (firstView != null) {
                            // Restores the recorded item at its recorded offset, so the visible
                            // content does not jump when the column count changes.
                            gridLayoutManager.scrollToPositionWithOffset(firstPosition, firstOffset);
                        }
                    }
                }
                return;
            case 12:
                SelectionOverlayLayout selectionOverlayLayout = (SelectionOverlayLayout) this.target;
                int actionGap = selectionOverlayLayout.speechMarginBottom;
                int panelMarginEnd = selectionOverlayLayout.toolbarMarginEnd;
                int panelMarginStart = selectionOverlayLayout.toolbarMarginStart;
                View actionView = selectionOverlayLayout.speechStatus;
                TextView textView = selectionOverlayLayout.speechStatusText;
                View panelView = selectionOverlayLayout.toolbar;
                // layoutPending is cleared on every run, including the early return when the
                // container has no width.
                selectionOverlayLayout.layoutPending = false;
                View container = selectionOverlayLayout.container;
                // A container of width 0 has not been laid out, so nothing is placed.
                if (container.getWidth() > 0) {
                    // Insets saved in pendingPlacement take priority over the current root insets.
                    // When neither is available, Insets.NONE is used and only padding limits the
                    // placement.
                    WindowInsetsCompat windowInsets = selectionOverlayLayout.pendingPlacement;
                    if (windowInsets == null) {
                        windowInsets = ViewCompat.getRootWindowInsets(container);
                    }
                    Insets systemInsets = windowInsets == null ? Insets.NONE : windowInsets.getInsets(647);
                    int[] location = new int[2];
                    container.getLocationInWindow(location);
                    View rootView = container.getRootView();
                    Rect rect = new Rect(location[0], location[1], container.getWidth() + location[0], container.getHeight() + location[1]);
                    Insets padding = Insets.of(container.getPaddingLeft(), container.getPaddingTop(), container.getPaddingRight(), container.getPaddingBottom());
                    // Keeps only the part of each system inset that reaches into the container
                    // beyond its own padding, never below zero. For example, a left inset of 48
                    // with the container at x 0 and left padding 16 leaves 32. A container that
                    // ends 100px short of the root's right edge gets no right overlap unless the
                    // right inset exceeds 100 plus its right padding.
                    Insets overlap = Insets.of(Math.max(0, systemInsets.left - rect.left - padding.left), Math.max(0, systemInsets.top - rect.top - padding.top), Math.max(0, (rect.right - rootView.getWidth()) + systemInsets.right - padding.right), Math.max(0, (rect.bottom - rootView.getHeight()) + systemInsets.bottom - padding.bottom));
                    int endInset = overlap.left;
                    int startInset = overlap.right;
                    int bottomInset = overlap.bottom;
                    boolean isRtl = container.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                    // Map the left/right insets to start/end for the current layout direction.
                    if (!isRtl) {
                        // In LTR with a left overlap of 32 and a right overlap of 0, start becomes
                        // 32 and end becomes 0. In RTL no swap happens, so the right overlap stays
                        // the start inset.
                        int swap = startInset;
                        startInset = endInset;
                        endInset = swap;
                    }
                    // The width the panel can use is the container width minus its padding, both
                    // insets and both panel margins. For example, 1200 - 32 - 16 - 16 = 1136.
                    int availableWidth = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight() - startInset - endInset - panelMarginStart - panelMarginEnd;
                    ConstraintLayout.LayoutParams panelParams = (ConstraintLayout.LayoutParams) panelView.getLayoutParams();
                    ConstraintLayout.LayoutParams newPanelParams = new ConstraintLayout.LayoutParams(panelParams);
                    // When basePlaced is set, the panel's bottom constraints come from baseStart
                    // and baseTop. Otherwise the current margins are compared with the values
                    // written on the last run.
                    if (selectionOverlayLayout.basePlaced) {
                        newPanelParams.bottomToTop = selectionOverlayLayout.baseStart;
                        newPanelParams.bottomToBottom = selectionOverlayLayout.baseTop;
                    } else {
                        int currentBottomMargin = panelParams.bottomMargin;
                        // cachedWidth holds the bottom margin this code wrote last, so a different
                        // current value was set elsewhere and becomes the new base. This keeps the
                        // inset from being added twice: with base 16 and inset 48 the run writes
                        // 64, and the next run sees 64, keeps base 16 and writes 64 again.
                        if (currentBottomMargin != selectionOverlayLayout.cachedWidth) {
                            selectionOverlayLayout.toolbarMarginBottom = currentBottomMargin;
                        }
                        int currentGoneMargin = panelParams.goneBottomMargin;
                        // Uses the same check for the gone margin: cachedHeight holds the last
                        // value written, and toolbarElevation holds the base.
                        if (currentGoneMargin != selectionOverlayLayout.cachedHeight) {
                            selectionOverlayLayout.toolbarElevation = currentGoneMargin;
                        }
                    }
                    int anchorId = newPanelParams.bottomToTop;
                    View anchorView = anchorId > 0 ? container.findViewById(anchorId) : null;
                    // The panel counts as anchored when it has a bottomToBottom constraint and its
                    // bottomToTop view is absent or not GONE. An anchored panel gets no bottom
                    // inset added to its margins.
                    boolean anchored = (newPanelParams.bottomToBottom != 0) && (anchorView == null || anchorView.getVisibility() != View.GONE);
                    int bottomExtra = anchored ? 0 : bottomInset;
                    int bottomMargin = selectionOverlayLayout.toolbarMarginBottom + bottomExtra;
                    newPanelParams.bottomMargin = bottomMargin;
                    int goneMargin = selectionOverlayLayout.toolbarElevation;
                    // A negative gone margin is passed through unchanged, so the inset is never
                    // added to it.
                    if (goneMargin >= 0) {
                        goneMargin += bottomExtra;
                    }
                    newPanelParams.goneBottomMargin = goneMargin;
                    // Saves the values just written for the comparison on the next run.
                    selectionOverlayLayout.cachedWidth = bottomMargin;
                    selectionOverlayLayout.cachedHeight = goneMargin;
                    // The lowest y the action view may start at is the larger of the container's
                    // top padding and the part of the top inset above the container. A visible app
                    // bar pushes it further down, to the app bar's bottom plus its translation.
                    int minTop = Math.max(container.getPaddingTop(), systemInsets.top - location[1]);
                    View appBar = container.findViewById(R.id.appbar);
                    if (appBar != null && appBar.getVisibility() == View.VISIBLE) {
                        minTop = Math.max(minTop, Math.round(appBar.getTranslationY()) + appBar.getBottom());
                    }
                    // The width left beside the panel for the action view, after an 8dp gap.
                    int sideWidth = availableWidth - panelView.getWidth() - selectionOverlayLayout.dpToPx(8);
                    int actionHeight = selectionOverlayLayout.measureSpeechHeight(availableWidth, isRtl);
                    // Place the action view beside the panel on wide screens with large fonts when it would not fit above.
                    boolean sideBySide = container.getWidth() > container.getHeight() && container.getResources().getConfiguration().fontScale >= 1.3f && actionView != null && panelView.getVisibility() == View.VISIBLE && actionView.getVisibility() == View.VISIBLE && panelView.getHeight() > 0 && (panelView.getTop() - actionGap) - actionHeight < minTop && sideWidth >= selectionOverlayLayout.dpToPx(140);
                    // When sideBySide is true, the panel's end is constrained to the action view's
                    // start in a packed chain with no end margin, so the two sit together.
                    // Otherwise the panel spans from parent start to parent end.
                    newPanelParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                    newPanelParams.startToEnd = ConstraintLayout.LayoutParams.UNSET;
                    newPanelParams.endToEnd = sideBySide ? ConstraintLayout.LayoutParams.UNSET : ConstraintLayout.LayoutParams.PARENT_ID;
                    newPanelParams.endToStart = sideBySide ? actionView.getId() : ConstraintLayout.LayoutParams.UNSET;
                    newPanelParams.horizontalChainStyle = sideBySide ? ConstraintLayout.LayoutParams.CHAIN_PACKED : ConstraintLayout.LayoutParams.CHAIN_SPREAD;
                    int panelStart = panelMarginStart + startInset;
                    int panelEnd = sideBySide ? 0 : panelMarginEnd + endInset;
                    newPanelParams.setMarginStart(panelStart);
                    newPanelParams.setMarginEnd(panelEnd);
                    // The absolute left and right margins are set to match the start and end
                    // margins for the current direction. For example, in RTL a start margin of 16
                    // becomes rightMargin.
                    newPanelParams.leftMargin = isRtl ? panelEnd : panelStart;
                    newPanelParams.rightMargin = !isRtl ? panelEnd : panelStart;
                    // setLayoutParams is called only when the captured values differ, because each
                    // call requests a layout.
                    if (!Arrays.equals(SelectionOverlayLayout.captureParams(panelParams), SelectionOverlayLayout.captureParams(newPanelParams))) {
                        panelView.setLayoutParams(newPanelParams);
                    }
                    if (actionView != null) {
                        ConstraintLayout.LayoutParams actionParams = (ConstraintLayout.LayoutParams) actionView.getLayoutParams();
                        ConstraintLayout.LayoutParams newActionParams = new ConstraintLayout.LayoutParams(actionParams);
                        // Side by side, the action view starts at the panel's end and is pinned to
                        // the parent's top. Stacked, it spans the parent and sits actionGap above
                        // the panel.
                        newActionParams.startToStart = sideBySide ? ConstraintLayout.LayoutParams.UNSET : ConstraintLayout.LayoutParams.PARENT_ID;
                        newActionParams.startToEnd = sideBySide ? panelView.getId() : ConstraintLayout.LayoutParams.UNSET;
                        newActionParams.endToStart = ConstraintLayout.LayoutParams.UNSET;
                        newActionParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                        newActionParams.topToTop = sideBySide ? ConstraintLayout.LayoutParams.PARENT_ID : ConstraintLayout.LayoutParams.UNSET;
                        newActionParams.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                        newActionParams.bottomToTop = sideBySide ? ConstraintLayout.LayoutParams.UNSET : panelView.getId();
                        newActionParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                        newActionParams.bottomMargin = sideBySide ? 0 : actionGap;
                        if (textView != null) {
                            // The side width is capped at the text's measured width plus 50dp.
                            // This value is used only when sideBySide is true.
                            sideWidth = Math.min(sideWidth, Math.round(textView.getPaint().measureText(textView.getText().toString())) + selectionOverlayLayout.dpToPx(50));
                        }
                        newActionParams.width = sideBySide ? sideWidth : ConstraintLayout.LayoutParams.WRAP_CONTENT;
                        int maxActionHeight;
                        if (sideBySide) {
                            int bottomLimit;
                            if (!anchored) {
                                // When the panel is unanchored, or anchored without an anchor
                                // view, the lower limit is the container's content bottom above
                                // the bottom inset. An anchor view sets the limit at its top
                                // instead.
                                bottomLimit = container.getHeight() - container.getPaddingBottom() - bottomInset;
                            } else if (anchorView != null) {
                                bottomLimit = anchorView.getTop();
                            } else {
                                bottomLimit = container.getHeight() - container.getPaddingBottom() - bottomInset;
                            }
                            // bottomEdge also keeps clear whatever part of the toolbar's bottom
                            // margin exceeds 16dp. maxActionHeight is never less than 1.
                            int bottomEdge = bottomLimit - Math.max(0, selectionOverlayLayout.toolbarMarginBottom - selectionOverlayLayout.dpToPx(16));
                            maxActionHeight = Math.max(1, bottomEdge - minTop);
                            int height = Math.min(maxActionHeight, selectionOverlayLayout.measureSpeechHeight(newActionParams.width, isRtl));
                            // The action view is centred on the panel, then clamped between minTop
                            // and bottomEdge minus its height. For example, panel top 400, panel
                            // height 100 and view height 60 give 420, which stays 420 when minTop
                            // is 80 and bottomEdge is 700.
                            newActionParams.topMargin = Math.max(minTop, Math.min((panelView.getHeight() - height) / 2 + panelView.getTop(), bottomEdge - height));
                        } else {
                            newActionParams.topMargin = 0;
                            // Stacked placement leaves the scroll view's height unbounded.
                            maxActionHeight = Integer.MAX_VALUE;
                        }
                        // Side by side, the start margin is a fixed 8dp gap from the panel.
                        // Stacked, it is speechMarginStart plus the start inset.
                        int actionStart = sideBySide ? selectionOverlayLayout.dpToPx(8) : selectionOverlayLayout.speechMarginStart + startInset;
                        int actionEnd = selectionOverlayLayout.speechMarginEnd + endInset;
                        newActionParams.setMarginStart(actionStart);
                        newActionParams.setMarginEnd(actionEnd);
                        newActionParams.leftMargin = isRtl ? actionEnd : actionStart;
                        newActionParams.rightMargin = !isRtl ? actionEnd : actionStart;
                        if (!Arrays.equals(SelectionOverlayLayout.captureParams(actionParams), SelectionOverlayLayout.captureParams(newActionParams))) {
                            actionView.setLayoutParams(newActionParams);
                        }
                        BoundedScrollView scrollContainer = selectionOverlayLayout.speechScrollView;
                        // The scroll container gets a new max height and a layout request only
                        // when the value changed.
                        if (scrollContainer != null && scrollContainer.maxHeight != maxActionHeight) {
                            scrollContainer.maxHeight = maxActionHeight;
                            scrollContainer.requestLayout();
                        }
                        if (textView != null) {
                            // Max lines and ellipsize are reset to the overlay's values only when
                            // they differ from the TextView's current ones.
                            int maxLines = textView.getMaxLines();
                            int labelMaxLines = selectionOverlayLayout.speechMaxLines;
                            if (maxLines != labelMaxLines) {
                                textView.setMaxLines(labelMaxLines);
                            }
                            TextUtils.TruncateAt ellipsize = textView.getEllipsize();
                            TextUtils.TruncateAt truncateAt = selectionOverlayLayout.speechEllipsize;
                            if (ellipsize != truncateAt) {
                                textView.setEllipsize(truncateAt);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 13:
                ShareItemExecutor.deliver((WeakReference) this.target, null);
                return;
            case 14:
                SheetReader.continueReading((SheetReader) this.target);
                return;
            case 15:
                SideSheetSettler tracker = (SideSheetSettler) this.target;
                // settlePending is cleared on every run, before deciding whether settling
                // continues.
                tracker.settlePending = false;
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) tracker.behavior;
                ViewDragHelper dragHelper = tracker.dragHelper;
                // continueSettling(true) returns true while the drag helper is still moving the
                // view, and in that case another settle step toward the same targetState is
                // requested. Once the motion ends, or when there is no drag helper, a behaviour
                // still in STATE_SETTLING is moved to targetState.
                if (dragHelper == null || !dragHelper.continueSettling(true)) {
                    if (sideSheetBehavior.getState() == SideSheetBehavior.STATE_SETTLING) {
                        sideSheetBehavior.setState(tracker.targetState);
                        return;
                    }
                    return;
                }
                tracker.requestSettle(tracker.targetState);
                return;
            case 16:
                ((DeleteResultListener) this.target).onResult(false);
                return;
            case 17:
                ((SortOptionsDialogFragment) this.target).updateDialogPosition();
                return;
            case 18:
                ((ResourceHandle) this.target).close();
                return;
            case 19:
                Spreadsheet.refreshSheet((Spreadsheet) this.target);
                return;
            case 20:
                ((StableReadingChrome) this.target).refreshGeometry();
                return;
            case 21:
                GuardedJob guardedJob = (GuardedJob) this.target;
                // release sits in finally, so it runs once per run even when execute throws.
                try {
                    guardedJob.execute();
                    return;
                } finally {
                    guardedJob.release();
                }
            case 22:
                LatestTaskScheduler scheduler = (LatestTaskScheduler) this.target;
                // A disabled scheduler, or one without an executor, submits nothing.
                if (scheduler.enabled) {
                    LatestTaskExecutor latestTaskExecutor = scheduler.executor;
                    if (latestTaskExecutor != null) {
                        latestTaskExecutor.submit(new LatestTaskRunnable(scheduler, latestTaskExecutor));
                        return;
                    }
                    return;
                }
                return;
            case 23:
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) this.target;
                swipeRefreshLayout.setRefreshing(false);
                return;
            case 24:
                View detachedView = ((DetachableView) this.target).view;
                ViewParent parent = detachedView.getParent();
                // The view is removed only when its parent is a ViewGroup. A view with no parent
                // is left as it is.
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(detachedView);
                    return;
                }
                return;
            case 25:
                ((TabletActionMenu) this.target).updateQuickAction();
                return;
            case 26:
                ((TabletHwpPreviewRenderer) this.target).refreshPreview(false);
                return;
            case 27:
                PreviewLoadTask previewLoadTask = (PreviewLoadTask) this.target;
                Object lock = previewLoadTask.loader.lock;
                // The loader's lock covers both the staleness check and the handoff, so
                // currentTask and this task's fields change together. The callback is also called
                // while this lock is held.
                synchronized (lock) {
                    if (!previewLoadTask.loader.isCurrentLoad(previewLoadTask)) {
                        // A newer request replaced this one; drop the result.
                        TabletPreviewLoader.Result staleResult = previewLoadTask.result;
                        if (staleResult != null) {
                            // A stale result is recycled here because no callback will receive it.
                            staleResult.recycle();
                        }
                        previewLoadTask.result = null;
                        previewLoadTask.callback = null;
                        previewLoadTask.postedMessage = null;
                    } else {
                        TabletPreviewLoader.Callback callback = previewLoadTask.callback;
                        TabletPreviewLoader.Result result = previewLoadTask.result;
                        previewLoadTask.callback = null;
                        previewLoadTask.result = null;
                        previewLoadTask.postedMessage = null;
                        // Clears the loader's current task, so the loader is free for its next
                        // request.
                        previewLoadTask.loader.currentTask = null;
                        try {
                            // A result that has no callback is recycled rather than left alone.
                            if (callback != null && result != null) {
                                callback.onLoaded(result);
                            } else if (result != null) {
                                result.recycle();
                            }
                        } finally {
                            // Because this is in finally, the next pending load starts even if the
                            // callback throws.
                            previewLoadTask.loader.startPending();
                        }
                    }
                }
                return;
            case 28:
                TabletSearchLayout tabletSearchLayout = (TabletSearchLayout) this.target;
                ActivitySearchBinding activitySearchBinding = tabletSearchLayout.binding;
                // A scrollPosition of -1 means no scroll is pending.
                if (tabletSearchLayout.disposed || tabletSearchLayout.scrollPosition == -1) {
                    return;
                }
                // Scrolling during a layout computation is deferred by posting scrollTask again.
                if (activitySearchBinding.recyclerview.isComputingLayout()) {
                    activitySearchBinding.recyclerview.post(tabletSearchLayout.scrollTask);
                    return;
                }
                RecyclerView.LayoutManager layoutManager = activitySearchBinding.recyclerview.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(tabletSearchLayout.scrollPosition, tabletSearchLayout.scrollOffset);
                }
                // The pending position is cleared after each attempt, even when the layout manager
                // is not a LinearLayoutManager and no scroll took place.
                tabletSearchLayout.scrollPosition = -1;
                return;
            default:
                TextInputLayout textInputLayout = (TextInputLayout) this.target;
                // Requests a new layout of the TextInputLayout's edit text.
                textInputLayout.getEditText().requestLayout();
                return;
        }
    }
}
