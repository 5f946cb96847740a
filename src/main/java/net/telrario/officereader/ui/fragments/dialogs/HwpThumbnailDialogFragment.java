/*
 * Shows a dialog with a grid of page thumbnails for a document whose page count and 1-based
 * current page arrive as fragment arguments. Thumbnails go through a ThumbnailLoader that
 * onViewCreated creates and onDestroyView releases for good. The adapter is detached in onStop and
 * attached again in onStart, and gridState carries the scroll position across that gap, across
 * configuration changes and across saved instance state. onDocumentReady restarts loading when a
 * new document id arrives, and scrollToCurrentPage brings the current page into view over a few
 * frames. The activity counts as host only when it implements Host and is still alive; without a
 * host, onStart dismisses the dialog.
 */
package net.telrario.officereader.ui.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ThumbnailsBinding;
import net.telrario.officereader.ui.adapters.ThumbnailViewXdwItemAdapter;
import net.telrario.officereader.utils.DialogTouchGuard;

import unnamed.AccessibilityUtils;
import unnamed.DialogHandle;
import unnamed.DialogUtils;
import unnamed.DispatchingClickListener;
import unnamed.HwpThumbnailCallbacks;
import unnamed.LifecycleState;
import androidx.core.view.OneShotPreDrawListener;
import unnamed.ThemedDialogFragment;
import unnamed.ThumbnailLoader;

public final class HwpThumbnailDialogFragment extends ThemedDialogFragment {

    /**
     * Implemented by the activity. findHost returns it only while that activity is neither
     * finishing nor destroyed, and onDismiss calls onHwpThumbnailsClosed at most once.
     */
    public interface Host {

        void requestHwpThumbnail(int pageIndex, long documentId);

        void onHwpThumbnailSelected(int pageIndex);

        void onHwpThumbnailsClosed();
    }

    public static final String TAG = "hwp_thumbnails";

    /**
     * Negative counts become 0 and page numbers below 1 become 1. For example, newInstance(-3, 0)
     * stores page_count 0 and current_page 1, and onStart then dismisses the dialog because
     * pageCount < 1.
     */
    public static HwpThumbnailDialogFragment newInstance(int pageCount, int currentPageNumber) {
        HwpThumbnailDialogFragment fragment = new HwpThumbnailDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("page_count", Math.max(0, pageCount));
        arguments.putInt("current_page", Math.max(1, currentPageNumber));
        fragment.setArguments(arguments);
        return fragment;
    }

    public ThumbnailsBinding binding;
    public int pageCount;
    /**
     * 1-based page number, so every grid position is currentPage - 1.
     */
    public int currentPage;
    /**
     * Set in onDismiss. After that, onStart, onDocumentReady, onConfigurationChanged and
     * scrollToCurrentPage all stop early.
     */
    public boolean dismissed;
    /**
     * Set before the host is called, so a later dismiss never sends a second close notification.
     */
    public boolean closedNotified;
    public ThumbnailLoader thumbnailLoader;
    public ThumbnailViewXdwItemAdapter adapter;
    /**
     * Layout manager state waiting to be restored. restoreGridState sets it to null once applied,
     * so it is used only once.
     */
    public Parcelable gridState;
    /**
     * Long.MIN_VALUE means no document has been reported yet for the current view; onDestroyView
     * resets it to that.
     */
    public long documentId = Long.MIN_VALUE;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (binding == null || thumbnailLoader == null || dismissed) {
            return;
        }

        RecyclerView recyclerView = binding.recyclerview;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Records whether the current page's cell overlapped the visible area before the rebuild,
        // to decide how hard to scroll afterwards.
        View currentPageView = layoutManager != null ? layoutManager.findViewByPosition(currentPage - 1) : null;
        boolean currentPageWasVisible = false;
        if (currentPageView != null) {
            Rect visibleRecyclerBounds = new Rect();
            if (recyclerView.getLocalVisibleRect(visibleRecyclerBounds)) {
                Rect currentPageBounds = new Rect();
                layoutManager.getDecoratedBoundsWithMargins(currentPageView, currentPageBounds);
                currentPageWasVisible = Rect.intersects(visibleRecyclerBounds, currentPageBounds);
            }
        }

        // Rebuild the grid for the new configuration, keeping the saved scroll state.
        saveGridState();
        // Pending loads belong to the adapter about to be dropped.
        thumbnailLoader.cancelAll();
        binding.recyclerview.setAdapter(null);
        // Drops view holders sized for the old configuration so the new adapter does not reuse
        // them.
        binding.recyclerview.getRecycledViewPool().clear();
        // Removes every existing decoration, so that only the spacing applied next is left in
        // place.
        while (binding.recyclerview.getItemDecorationCount() > 0) {
            binding.recyclerview.removeItemDecorationAt(0);
        }
        DialogUtils.applyGridSpacing(binding.recyclerview);
        adapter = new ThumbnailViewXdwItemAdapter(requireContext(), pageCount, currentPage - 1,
                R.color.color_hwp, thumbnailLoader, new HwpThumbnailCallbacks(this));
        binding.recyclerview.setAdapter(adapter);
        restoreGridState();
        // Restarts loading only once the fragment is at least STARTED and the loader has not been
        // released; the same check appears in onDocumentReady.
        if (LifecycleState.of(getLifecycle().getCurrentState()).compareTo(LifecycleState.STARTED) >= 0
                && !thumbnailLoader.released) {
            thumbnailLoader.running = true;
            thumbnailLoader.dispatchNext();
        }
        final boolean keepCurrentPageVisible = currentPageWasVisible;
        // Posted so the scroll runs after the new layout. A page that was already visible gets a
        // single pass; otherwise up to three more frames are retried.
        binding.getRoot().post(
                () -> scrollToCurrentPage(recyclerView, keepCurrentPageVisible ? 0 : 3));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = requireArguments();
        pageCount = Math.max(0, arguments.getInt("page_count"));
        // Converted to a 0-based index for clampIndex, then back to 1-based.
        currentPage = DialogUtils.clampIndex(arguments.getInt(
                "current_page", 1) - 1, pageCount) + 1;
        // Re-clamp a saved page so it stays valid for the current page count.
        if (savedInstanceState != null) {
            currentPage = DialogUtils.clampIndex(savedInstanceState.getInt(
                    "current_page", currentPage) - 1, pageCount) + 1;
            gridState = savedInstanceState.getParcelable("grid_state");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return DialogUtils.createThumbnailDialog(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ThumbnailsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        if (binding != null) {
            // The adapter is detached before the loader it uses is shut down.
            binding.recyclerview.setAdapter(null);
        }
        if (thumbnailLoader != null) {
            // The released flag keeps onStart, onConfigurationChanged and onDocumentReady from
            // restarting this loader. Its executor is shut down, so the next view builds a new
            // loader in onViewCreated.
            thumbnailLoader.released = true;
            thumbnailLoader.cancelAll();
            thumbnailLoader.decodeExecutor.shutdownNow();
            thumbnailLoader.bitmapCache.evictAll();
        }
        thumbnailLoader = null;
        adapter = null;
        binding = null;
        // Lets the first onDocumentReady after a new view go through, even for the same id.
        documentId = Long.MIN_VALUE;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dismissed = true;
        if (thumbnailLoader != null) {
            thumbnailLoader.cancelAll();
        }
        if (!closedNotified) {
            Activity activity = getActivity();
            // Skipped while the activity is recreating itself for a configuration change, since
            // the dialog is coming back.
            if (activity != null && !activity.isChangingConfigurations()) {
                closedNotified = true;
                Host host = findHost();
                if (host != null) {
                    host.onHwpThumbnailsClosed();
                }
            }
        }
        super.onDismiss(dialog);
    }

    public void onDocumentReady() {
        // Uses id 0, so after the first no-argument call, later ones count as duplicates and are
        // ignored.
        onDocumentReady(0L);
    }

    public void onDocumentReady(final long readyDocumentId) {
        final ThumbnailLoader loader = thumbnailLoader;
        if (loader == null || dismissed) {
            return;
        }
        // Callbacks may arrive off the main thread; hand them back through the loader's handler.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-enters this method on the main thread with the same id.
            loader.mainHandler.post(() -> onDocumentReady(readyDocumentId));
            return;
        }
        // Ignore a duplicate callback, or one arriving after the binding or adapter
        // has already been torn down.
        if (binding == null || adapter == null
                || documentId == readyDocumentId) {
            return;
        }
        // A different document replaces an earlier one, so its cached bitmaps are dropped.
        if (documentId != Long.MIN_VALUE) {
            thumbnailLoader.bitmapCache.evictAll();
        }
        documentId = readyDocumentId;
        // Drops queued work for the previous document before loading starts again.
        thumbnailLoader.cancelAll();
        if (LifecycleState.of(getLifecycle().getCurrentState()).compareTo(LifecycleState.STARTED) >= 0
                && !thumbnailLoader.released) {
            thumbnailLoader.running = true;
            thumbnailLoader.dispatchNext();
        }
        // Rebinds every cell so that visible pages request thumbnails for the new document.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // If onStop has already detached the adapter, saveGridState returns early and the state
        // captured in onStop is kept.
        saveGridState();
        outState.putInt("current_page", currentPage);
        outState.putParcelable("grid_state", gridState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dismisses when there is no live host, no pages, or the dialog was already dismissed.
        if (findHost() == null
                || pageCount < 1
                || dismissed) {
            dismissAllowingStateLoss();
            return;
        }
        if (thumbnailLoader != null && !thumbnailLoader.released) {
            thumbnailLoader.running = true;
            thumbnailLoader.dispatchNext();
        }
        // Attaches the adapter again after onStop removed it. On the first start, onViewCreated
        // has already attached it, so this is skipped.
        if (binding != null && binding.recyclerview.getAdapter() == null) {
            binding.recyclerview.setAdapter(adapter);
            restoreGridState();
        }
        DialogTouchGuard.install(getDialog());
        if (getDialog() instanceof DialogHandle) {
            DialogUtils.setDialogFullscreen((DialogHandle) getDialog(), requireActivity(), false);
        }
    }

    @Override
    public void onStop() {
        saveGridState();
        // Detach the adapter and drop queued work while hidden; the saved grid state
        // is restored on the next start.
        if (binding != null) {
            binding.recyclerview.setAdapter(null);
        }
        if (thumbnailLoader != null) {
            thumbnailLoader.cancelAll();
        }
        super.onStop();
    }

    /**
     * Hands a rendered thumbnail result to the loader.
     */
    public void onThumbnailResult(final int pageIndex, final long generation,
            final String documentKey) {
        // Does nothing after onDestroyView, because the loader reference is null by then.
        final ThumbnailLoader loader = thumbnailLoader;
        if (loader != null) {
            loader.decodeThumbnail(pageIndex, generation, documentKey);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AccessibilityUtils.setPaneTitle(view, getString(R.string.lbl_thumbnails));

        // Close
        binding.thumbnailClose.setOnClickListener(new DispatchingClickListener((byte) 22, this));
        binding.thumbnailSummary.setText(getString(R.string.thumbnail_page_summary,
                currentPage, pageCount));

        // GridLayoutManager
        DialogUtils.applyGridSpacing(binding.recyclerview);

        // A new loader for each view; both the loader and the adapter report back to this fragment
        // through HwpThumbnailCallbacks.
        thumbnailLoader = new ThumbnailLoader(new HwpThumbnailCallbacks(this));

        // Adapter + scroll current page
        adapter = new ThumbnailViewXdwItemAdapter(view.getContext(), pageCount, currentPage - 1,
                R.color.color_hwp, thumbnailLoader, new HwpThumbnailCallbacks(this));
        binding.recyclerview.setAdapter(adapter);
        // Applies a grid state restored in onCreate if there is one; otherwise scrolls to the
        // current page.
        restoreGridState();
    }

    /**
     * Scrolls the current page into view, retrying on later frames while layout settles.
     * {@code remainingFrames} bounds the number of retries.
     */
    public final void scrollToCurrentPage(final RecyclerView recyclerView, final int remainingFrames) {
        // Stops if the view was rebuilt after this call was scheduled, or if the dialog is gone.
        if (binding == null || binding.recyclerview != recyclerView || dismissed || !isAdded()) {
            return;
        }
        final RecyclerView.LayoutManager manager =
                recyclerView.getLayoutManager();
        if (!(manager instanceof GridLayoutManager)) {
            return;
        }
        View target = manager.findViewByPosition(currentPage - 1);
        // The cell is not laid out yet, so this jumps to its position and checks again on the next
        // pre-draw, if retries remain.
        if (target == null) {
            ((GridLayoutManager) manager).scrollToPositionWithOffset(currentPage - 1, 0);
            if (remainingFrames > 0) {
                OneShotPreDrawListener.add(recyclerView,
                        () -> scrollToCurrentPage(recyclerView, remainingFrames - 1));
                recyclerView.requestLayout();
            }
            return;
        }
        Rect recyclerBounds = new Rect();
        if (!recyclerView.getLocalVisibleRect(recyclerBounds)) {
            return;
        }
        // The usable band is the visible area minus the top and bottom padding.
        int bottomLimit = Math.min(recyclerBounds.bottom,
                recyclerView.getHeight() - recyclerView.getPaddingBottom());
        int topLimit = Math.max(recyclerBounds.top, recyclerView.getPaddingTop());
        if (bottomLimit <= topLimit) {
            return;
        }
        Rect targetBounds = new Rect();
        manager.getDecoratedBoundsWithMargins(target, targetBounds);
        int delta = 0;
        // A cell above the band scrolls up by its overshoot. A cell below the band scrolls down,
        // but never past aligning its top with topLimit. With a band of 0 to 1000, a cell at 900
        // to 1200 gives min(200, 900) = 200, while a taller cell at 100 to 1300 gives min(300,
        // 100) = 100, so its top stays at the band edge.
        if (targetBounds.top < topLimit) {
            delta = targetBounds.top - topLimit;
        } else if (targetBounds.bottom > bottomLimit) {
            delta = Math.min(targetBounds.bottom - bottomLimit, targetBounds.top - topLimit);
        }
        if (delta != 0) {
            recyclerView.scrollBy(0, delta);
            if (remainingFrames > 0) {
                OneShotPreDrawListener.add(recyclerView,
                        () -> scrollToCurrentPage(recyclerView, remainingFrames - 1));
                recyclerView.requestLayout();
            }
        }
    }

    public final Host findHost() {
        Activity activity = getActivity();
        return activity instanceof Host
                && !activity.isFinishing()
                && !activity.isDestroyed()
                ? (Host) activity : null;
    }

    public final void restoreGridState() {
        if (binding == null) {
            return;
        }
        RecyclerView.LayoutManager manager =
                binding.recyclerview.getLayoutManager();
        if (gridState != null && manager != null) {
            manager.onRestoreInstanceState(gridState);
            gridState = null;
            return;
        }
        DialogUtils.scrollToPosition(binding.recyclerview, currentPage - 1, pageCount);
    }

    public final void saveGridState() {
        // Skipped while the adapter is detached, so the state saved in onStop is not overwritten.
        if (binding == null || binding.recyclerview.getAdapter() == null
                || binding.recyclerview.getLayoutManager() == null) {
            return;
        }
        gridState = binding.recyclerview.getLayoutManager().onSaveInstanceState();
    }
}
