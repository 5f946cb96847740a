/*
 * Rebuilds the search screen into a side-by-side workspace. install moves the list and its empty
 * view out of the root CoordinatorLayout into a list pane, adds a 1dp divider and a detail pane
 * beside it, and puts the workspace at the list's old index with its old params. It then registers
 * layoutListener on the root's tree observer. updateLayout uses AdaptivePaneLayout.canSplit to
 * choose split or single-pane mode, sizes the list pane, and shows either the preview or the
 * selection panel as the supplier reports. When the list pane is resized, it records the first
 * visible row and posts scrollTask. It runs onLayoutChanged when the mode or selection state
 * changes. install is one-shot and does nothing after close.
 */
package net.telrario.officereader.ui.activities.search;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivitySearchBinding;
import net.telrario.officereader.ui.AdaptivePaneLayout;

import unnamed.EarlyService;
import unnamed.ActionRefreshListener;

public final class TabletSearchLayout implements AutoCloseable {
    public final ActivitySearchBinding binding;
    public final BooleanSupplier selectionActiveSupplier;
    public final Runnable onLayoutChanged;
    public final LinearLayout workspace;
    public final FrameLayout listPane;
    public final FrameLayout detailPane;
    public final FrameLayout previewContainer;
    public final FrameLayout selectionPanelContainer;
    public final View divider;
    public final EarlyService layoutListener = new EarlyService((byte) 4, this);
    public final ActionRefreshListener scrollTask = new ActionRefreshListener((byte) 28, this);
    /**
     * Holds NO_POSITION until a resize captures the first visible row. scrollOffset is meaningful
     * only alongside a captured position.
     */
    public int scrollPosition = RecyclerView.NO_POSITION;
    public int scrollOffset;

    public boolean installed;
    public boolean disposed;

    /**
     * Mirrors the last canSplit result, so updateLayout can detect a switch between modes.
     */
    public boolean expanded;
    public boolean lastSelectionActive;

    public TabletSearchLayout(ActivitySearchBinding binding, BooleanSupplier selectionActiveSupplier, Runnable onLayoutChanged) {
        this.binding = binding;
        this.selectionActiveSupplier = selectionActiveSupplier;
        this.onLayoutChanged = onLayoutChanged;
        // The workspace is built here but only joins the view tree in install.
        final LinearLayout workspace = this.workspace = new LinearLayout(binding.getRoot().getContext());
        workspace.setId(R.id.tablet_search_workspace);
        workspace.setOrientation(LinearLayout.HORIZONTAL);
        workspace.setBaselineAligned(false);
        workspace.setBackgroundColor(workspace.getContext().getColor(R.color.colorBackground));

        listPane = new FrameLayout(workspace.getContext());
        listPane.setId(R.id.tablet_search_list_pane);

        detailPane = new FrameLayout(workspace.getContext());
        previewContainer = new FrameLayout(workspace.getContext());
        previewContainer.setId(R.id.tablet_search_preview_container);
        selectionPanelContainer = new FrameLayout(workspace.getContext());
        selectionPanelContainer.setId(R.id.tablet_search_selection_container);
        detailPane.addView(previewContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Both containers fill the detail pane, and updateLayout shows at most one of them.
        detailPane.addView(selectionPanelContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        divider = new View(workspace.getContext());
        divider.setBackgroundColor(workspace.getContext().getColor(R.color.colorDivider));
        divider.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public static void setVisible(View view, boolean visible) {
        // Hidden views are GONE rather than INVISIBLE, so a hidden pane or divider takes no space.
        final int visibility = visible ? View.VISIBLE : View.GONE;
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public View getSelectionContent() {
        return workspace;
    }

    public FrameLayout getPreviewContainer() {
        return previewContainer;
    }

    public FrameLayout getSelectionPanelContainer() {
        return selectionPanelContainer;
    }

    public void install() {
        if (installed || disposed) return;
        installed = true;

        final ActivitySearchBinding binding = this.binding;
        final CoordinatorLayout root = binding.getRoot();
        // The index and params are read before removal so the workspace takes exactly the list's
        // old slot in the root.
        final int listIndex = root.indexOfChild(binding.refreshLayout);
        final CoordinatorLayout.LayoutParams listParams = (CoordinatorLayout.LayoutParams) binding.refreshLayout.getLayoutParams();
        root.removeView(binding.refreshLayout);
        root.removeView(binding.emptyViewContainer);

        listPane.addView(binding.refreshLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listPane.addView(binding.emptyViewContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Both panes start at weight 1. updateLayout then replaces the list pane's width and
        // weight.
        workspace.addView(listPane, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // At density 2.75 the divider becomes round(2.75) = 3px wide.
        workspace.addView(divider, new LinearLayout.LayoutParams(toPx(1), ViewGroup.LayoutParams.MATCH_PARENT));
        workspace.addView(detailPane, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        root.addView(workspace, listIndex, listParams);
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // This first pass can run before layout, when the workspace width is still 0.
        updateLayout();
    }

    public final int toPx(int dp) {
        return Math.round(dp * workspace.getResources().getDisplayMetrics().density);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void updateLayout() {
        if (!installed || disposed) return;
        final LinearLayout workspace = this.workspace;
        final Configuration configuration = workspace.getResources().getConfiguration();
        final int availableWidth = workspace.getWidth() - workspace.getPaddingLeft() - workspace.getPaddingRight();
        // Before the first layout the width is 0, so only the configuration-only overload can
        // decide.
        final boolean canSplit = workspace.getWidth() > 0 ? AdaptivePaneLayout.canSplit(configuration, availableWidth, workspace.getResources().getDisplayMetrics().density) : AdaptivePaneLayout.canSplit(configuration);
        final boolean selectionActive = selectionActiveSupplier.getAsBoolean();
        // This is computed before expanded is overwritten, so it compares the new result with the
        // previous one.
        final boolean modeChanged = expanded != canSplit;
        expanded = canSplit;

        setVisible(divider, canSplit);
        setVisible(detailPane, expanded);
        setVisible(previewContainer, expanded && !selectionActive);
        setVisible(selectionPanelContainer, expanded && selectionActive);

        final int listWidth;
        // When no measured width exists yet, screenWidthDp converted to pixels stands in.
        final int sourceWidth = availableWidth > 0 ? availableWidth : toPx(configuration.screenWidthDp);
        if (expanded) {
            final int minimumListWidth = toPx(configuration.fontScale > 1.3f ? 384 : 320);
            final int preferredWidth = Math.round(sourceWidth * 0.43f);
            // The list gets 43% of the width, clamped between 320dp (384dp at font scale above
            // 1.3) and 480dp. At density 2: 1800px gives 774; 1200px gives 516, raised to 640;
            // 2400px gives 1032, capped at 960.
            listWidth = Math.min(toPx(480), Math.max(minimumListWidth, preferredWidth));
        } else {
            listWidth = 0;
        }

        // When split, the list has a fixed width and weight 0, so the weight-1 detail pane takes
        // the rest. When single, the list has width 0 and weight 1, and fills the row while the
        // detail pane is GONE.
        final float listWeight = expanded ? 0f : 1f;
        final LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) listPane.getLayoutParams();
        // With no size change there is nothing to restore, so the scroll capture and post are
        // skipped, but mode or selection changes are still reported.
        if (listParams.width == listWidth && listParams.weight == listWeight) {
            if (modeChanged || lastSelectionActive != selectionActive) {
                onLayoutChanged.run();
            }
            lastSelectionActive = selectionActive;
            return;
        }

        // Remember the first visible row so the list can be restored after the resize.
        final ActivitySearchBinding binding = this.binding;
        final RecyclerView.LayoutManager layoutManager = binding.recyclerview.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so grid layouts pass this check too.
        if (layoutManager instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            final int position = linearLayoutManager.findFirstVisibleItemPosition();
            final View firstView = position == RecyclerView.NO_POSITION ? null : linearLayoutManager.findViewByPosition(position);
            // With no visible row, the previously captured position and offset are kept.
            if (firstView != null) {
                scrollPosition = position;
                // The offset is measured from the padding edge and is negative when the first row
                // is partly scrolled off.
                scrollOffset = linearLayoutManager.getDecoratedTop(firstView) - binding.recyclerview.getPaddingTop();
            }
        }
        listParams.width = listWidth;
        listParams.weight = listWeight;
        listPane.setLayoutParams(listParams);
        // Reposting drops any earlier pending run, so rapid resizes leave a single scrollTask
        // queued.
        binding.recyclerview.removeCallbacks(scrollTask);
        binding.recyclerview.post(scrollTask);
        if (modeChanged || lastSelectionActive != selectionActive) {
            onLayoutChanged.run();
        }
        lastSelectionActive = selectionActive;
    }

    @Override
    public void close() {
        if (disposed) return;
        disposed = true;
        final ActivitySearchBinding binding = this.binding;
        binding.recyclerview.removeCallbacks(scrollTask);
        // The listener exists only if install ran. A dead tree observer throws on removal, so it
        // is checked first.
        if (installed && binding.getRoot().getViewTreeObserver().isAlive()) {
            binding.getRoot().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }
}
