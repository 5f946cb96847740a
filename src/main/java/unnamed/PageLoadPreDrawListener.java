/*
 * A pre-draw hook that tries to restore a page's saved zoom once its views are laid out. After a
 * restore succeeds, or once the adapter is shut down or the holder is unbound, it clears the state
 * it waited on and calls releasePhotoObserver.
 */
package unnamed;

import android.view.ViewTreeObserver;

import net.telrario.officereader.ui.activities.comic.PageRendererAdapter;

public final class PageLoadPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final PageRendererAdapter adapter;

    public final PageRendererAdapter.PageViewHolder holder;

    public PageLoadPreDrawListener(final PageRendererAdapter pageRendererAdapter, final PageRendererAdapter.PageViewHolder pageViewHolder) {
        adapter = pageRendererAdapter;
        holder = pageViewHolder;
    }

    @Override
    public final boolean onPreDraw() {
        final PageRendererAdapter pageRendererAdapter = adapter;
        final PageRendererAdapter.PageViewHolder pageViewHolder = holder;
        // A boundPosition of -1 marks an unbound holder, which is treated the same as a shut-down
        // adapter.
        if (!pageRendererAdapter.shutDown && pageViewHolder.boundPosition != -1) {
            // The restore is attempted only when the item is shown and neither view has a layout
            // pending. If any check fails, or restoreZoom returns false, nothing changes and a
            // later pre-draw pass retries.
            if (pageViewHolder.itemView.isShown() && !pageViewHolder.photoView.isLayoutRequested() && !pageViewHolder.itemView.isLayoutRequested() && pageRendererAdapter.restoreZoom(pageViewHolder)) {
                pageViewHolder.zoomState = null;
                PageRendererAdapter.releasePhotoObserver(pageViewHolder);
            }
        } else {
            PageRendererAdapter.releasePhotoObserver(pageViewHolder);
        }
        // Returning true lets the current frame draw in every case.
        return true;
    }

}
