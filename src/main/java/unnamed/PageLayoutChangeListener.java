// Comic page layout changes: 0 the page frame got a new width (its height follows), 1 the image view got a new size (a pending zoom is reapplied).
package unnamed;

import android.view.View;

import net.telrario.officereader.ui.activities.comic.PageRendererAdapter;

public final class PageLayoutChangeListener implements View.OnLayoutChangeListener {
    public final PageRendererAdapter adapter;
    public final PageRendererAdapter.PageViewHolder holder;
    public final byte kind;

    public PageLayoutChangeListener(PageRendererAdapter adapter, PageRendererAdapter.PageViewHolder holder, byte kind) {
        this.adapter = adapter;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (adapter.shutDown || holder.boundPosition == -1) return;
        if (kind == 0) {
            if (right - left != oldRight - oldLeft) adapter.updateLayoutHeight(holder, right - left);
        } else if (holder.zoomState != null && (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)) {
            adapter.restoreZoom(holder);
        }
    }
}
