// Decodes one comic page off the main thread and shows it in its holder, if that holder still shows the same bind.
package unnamed;

import android.graphics.Bitmap;
import android.view.View;

import net.telrario.officereader.ui.activities.comic.PageRendererAdapter;

public final class PageDecodeTask implements Runnable {
    public final PageRendererAdapter adapter;
    public final int position;
    public final PageRendererAdapter.PageViewHolder holder;
    public final int generation;

    public PageDecodeTask(PageRendererAdapter adapter, int position, PageRendererAdapter.PageViewHolder holder, int generation) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.generation = generation;
    }

    public boolean isCurrent() {
        return !adapter.shutDown && holder.generation == generation && holder.boundPosition == position;
    }

    @Override
    public void run() {
        if (!isCurrent()) return;
        Bitmap bitmap = adapter.source.getPageBitmap(position);
        if (bitmap == null) return;
        adapter.pageGeometries.put(position, new int[] {bitmap.getWidth(), bitmap.getHeight()});
        adapter.mainHandler.post(() -> {
            // A rebind, unbind or shutdown since the decode started drops the page.
            if (!isCurrent()) return;
            adapter.pendingLoads.remove(holder);
            holder.photoView.setImageBitmap(bitmap);
            View parent = holder.itemView.getParent() instanceof View ? (View) holder.itemView.getParent() : null;
            adapter.updateLayoutHeight(holder, parent != null ? parent.getWidth() : adapter.appContext.getResources().getDisplayMetrics().widthPixels);
            FocusPoint state = adapter.zoomStates.get(position);
            if (state != null) adapter.setZoomState(holder, state);
        });
    }
}
